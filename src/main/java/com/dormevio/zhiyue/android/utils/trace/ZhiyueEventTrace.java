/*
 * Static hooks for usage tracking. init, onResume and onPause pass straight to MobclickAgent.
 * Every other method funnels into event, which only writes a log line, so their Context and
 * Activity parameters go unused.
 */
package com.dormevio.zhiyue.android.utils.trace;

import android.app.Activity;
import android.content.Context;

import com.dormevio.zhiyue.android.utils.Log;
import com.umeng.analytics.MobclickAgent;

/**
 * 统计: sessions and error reporting go to MobclickAgent; the other events are written to the log
 * under the tag "ZhiyueEventTrace" as "<event>: <label>".
 */
public class ZhiyueEventTrace {

	private static final String TAG = "ZhiyueEventTrace";

	/**
	 * The label follows a colon and a space; an empty label gives a line ending in ": ", as goPost
	 * does.
	 */
	private static void event(String event, String label) {
		Log.i(TAG, event + ": " + label);
	}

	public static void init(Context context) {
		MobclickAgent.onError(context);
	}

	/**
	 * Call from each activity's onResume, paired with onPause below.
	 */
	public static void onResume(Activity activity) {
		MobclickAgent.onResume(activity);
	}

	public static void onPause(Activity activity) {
		MobclickAgent.onPause(activity);
	}

	public static void startException(Context context, String msg) {
		event("startException", msg);
	}

	public static void startupSuccess(Context context, String msg) {
		event("startupSuccess", msg);
	}

	public static void updateApp(Context context, String action) {
		event("updateApp", action);
	}

	/**
	 * The size is logged as decimal digits, e.g. 2048 becomes "clearCache: 2048".
	 */
	public static void clearCache(Context context, long cacheSize) {
		event("clearCache", String.valueOf(cacheSize));
	}

	public static void goPost(Context context) {
		event("goPost", "");
	}

	public static void viewCommunity(Context context) {
		event("viewCommunity", "");
	}

	public static void selectPicture(Activity activity) {
		event("selectPicture", "");
	}

	public static void takePicture(Activity activity) {
		event("takePicture", "");
	}

	public static void realtimeMsgQueryTimes(String times) {
		event("realtimeMsgQueryTimes", times);
	}

	public static void foundReadProviderIOException(String provider) {
		event("foundReadProviderIOException", provider);
	}

	public static void foundCommonReadIOException(String msg) {
		event("foundCommonReadIOException", msg);
	}

	/**
	 * The exception goes in through its toString, so the log shows its class and message but no
	 * stack trace.
	 */
	public static void foundArticleMakeException(String articleId, Exception e) {
		event("foundArticleMakeException", articleId + " " + e);
	}
}
