package com.dormevio.zhiyue.android.view.activity;

import android.content.Context;

/**
 * Base of the app's screens: ZhiyueActivity plus the activity as a themed Context for inner classes.
 */
public class FrameActivityBase extends ZhiyueActivity {

	protected Context getThisContext() {
		return this;
	}
}
