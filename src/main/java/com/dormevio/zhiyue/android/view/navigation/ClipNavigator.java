package com.dormevio.zhiyue.android.view.navigation;

/**
 * Opens a clip by id; isRemote asks for the clip from the server.
 */
public interface ClipNavigator {
	
	public void gotoClip(long clipId,boolean isRemote);
}
