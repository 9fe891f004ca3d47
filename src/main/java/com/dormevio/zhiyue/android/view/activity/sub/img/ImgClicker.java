package com.dormevio.zhiyue.android.view.activity.sub.img;

import android.view.View;

/**
 * Told of a tap on an image item; the view's tag holds the item's holder.
 */
public interface ImgClicker {
	void click(View view);
}
