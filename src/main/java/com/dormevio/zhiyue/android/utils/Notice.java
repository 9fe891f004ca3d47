/*
 * Shows short or long toasts, with fixed texts for common events; every call goes through show.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示. Toasts are shown on the main thread, so workers may call these too.
 */
public class Notice {

	public static void notice(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void longNotice(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	public static void notifyReadyToExit(Activity activity) {
		notice(activity, "再按一次退出程序");
	}

	public static void notifyNetWorkUnusable(Context context) {
		notice(context, "网络不可用，请检查网络设置");
	}

	public static void notifyGetAppclipsFailed(Context context) {
		notice(context, "获取栏目失败");
	}

	private static void show(final Context context, final String text, final int duration) {
		// On the main thread the toast shows at once; from any other thread it is posted to the
		// main looper, so the call returns before the toast appears.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, duration).show();
				}
			});
		}
	}
}
