/*
 * Reacts to the system's close-dialogs broadcast when its reason is the home key: it stops the
 * new-message checker and background posting, logs an app-suspend event and makes one attempt to
 * post. One receiver is kept in a static field, and register and unregister both run under the
 * same lock.
 */
package com.dormevio.zhiyue.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * 监听系统事件：用户按home键后台挂起
 */
public class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
	static final String TAG = "HomeKeyEventBroadCastReceiver";

	/**
	 * Extra key and value the close-dialogs broadcast carries; only an exact match on the value
	 * counts as a home-key press.
	 */
	static final String SYSTEM_REASON = "reason";
	static final String SYSTEM_HOME_KEY = "homekey";// home key

	/**
	 * At most one registered instance exists at a time. Access is guarded by lock.
	 */
	private static HomeKeyEventBroadCastReceiver receiver = null;
	private static Object lock = new Object();

	final Context application;

	public HomeKeyEventBroadCastReceiver(Context application) {
		this.application = application;
	}

	public Context getApplication() {
		return application;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			String reason = intent.getStringExtra(SYSTEM_REASON);
			if (reason != null) {
				if (reason.equals(SYSTEM_HOME_KEY)) {// 短按Home键
					// 退回到后台添加log
					ZhiyueApplication zhiyueApplication = (ZhiyueApplication) application;
					zhiyueApplication.stopNewMessageChecker();

					zhiyueApplication.getZhiyueModel().stopBackgroundPost();
					// 记录应用挂起日志
					zhiyueApplication.getZhiyueModel().log(LoggerProvider.Type.app, LoggerProvider.Action.suspend,
							null, null, null);
					// 尝试提交一次
					try {
						// Any exception from the post attempt is printed and swallowed, so
						// onReceive still returns normally.
						zhiyueApplication.getZhiyueModel().tryPost();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	public static void register(Context application) {
		synchronized (lock) {
			Log.i(TAG, "HomeKeyEventBroadCastReceiver register");
			if (receiver == null) {
				receiver = new HomeKeyEventBroadCastReceiver(application);
				application.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			} else {
				Log.i(TAG, "receiver all ready registed");
			}
		}
	}

	public static void unregister(Context context) {
		synchronized (lock) {
			if (receiver != null) {
				// Unregisters through the context stored at register time, and the argument is
				// ignored; a null stored context leaves the field set.
				Context application = receiver.getApplication();
				if (application != null) {
					application.unregisterReceiver(receiver);
					receiver = null;
				}
			}
		}
	}
}
