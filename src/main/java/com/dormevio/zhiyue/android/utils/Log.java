/*
 * Forwards to android.util.Log; String.valueOf turns a null message into "null", and the Throwable
 * form logs its toString with the stack trace.
 */
package com.dormevio.zhiyue.android.utils;

/**
 * 日志, handed on to android.util.Log.
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, Throwable e) {
		android.util.Log.e(tag, String.valueOf(e), e);
	}
}
