package com.dormevio.zhiyue.android.view.navigation;

/**
 * Opens a clip by id; isvip marks whether the VIP path is used.
 */
public interface ClipNavigator {
	
	public void gotoClip(long clipId,boolean isvip);
}
