/*
 * Static pass-through that hands the activity and text unchanged to Notice.notice.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;

import com.dormevio.zhiyue.android.utils.Notice;

public class Noticer {

	public static void notice(Activity activity, String text) {
		Notice.notice(activity, text);
	}
}
