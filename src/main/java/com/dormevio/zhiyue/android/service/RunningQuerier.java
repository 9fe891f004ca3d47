/*
 * Scans the running services for PushService by class name and reports whether the instance it
 * finds belongs to the given package.
 */
package com.dormevio.zhiyue.android.service;

import android.app.ActivityManager;
import android.content.Context;

import com.dormevio.zhiyue.android.ZhiyueApplication;

/**
 * Where the push service runs: 0 in packageName, 1 in another package, -1 nowhere.
 */
public class RunningQuerier {

	public static int getCode(ZhiyueApplication application, String packageName) {
		ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
		int code = -1;
		// A match in packageName returns 0 at once, while a match in another package only sets 1,
		// so a later match in packageName still wins.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(PushService.class.getName())) {
				if (info.service.getPackageName().equals(packageName))
					return 0;
				code = 1;
			}
		}
		return code;
	}
}
