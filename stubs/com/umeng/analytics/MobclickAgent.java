// Stand-in for Umeng's analytics SDK class com.umeng.analytics.MobclickAgent: it records and sends nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * These calls do nothing here, while the SDK records sessions and errors.
 */
public class MobclickAgent {

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
