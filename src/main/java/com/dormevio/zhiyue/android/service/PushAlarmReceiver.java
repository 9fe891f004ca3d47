/*
 * Handles the alarm broadcast set by PushService: it marks the application as a push server,
 * closes its image cache and runs one ArticleNotifyService pass.
 */
package com.dormevio.zhiyue.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Log;

public class PushAlarmReceiver extends BroadcastReceiver {
	private static final String TAG = "ZhiyuePushService";

	@Override
    public void onReceive(final Context context, Intent data) {
		// Runs on a new thread so onReceive returns at once instead of blocking while the notify
		// pass runs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "the time is up,start the alarm...");

				ZhiyueApplication zhiyueApplication = (ZhiyueApplication) context.getApplicationContext();
				zhiyueApplication.setAsPushServer("push");
				zhiyueApplication.closeImageCache();

				new ArticleNotifyService(zhiyueApplication.getZhiyueModel(), zhiyueApplication.getSystemManager(),
						context).run();

				Log.d(TAG, "after execute by the alarm...");
			}
		}).start();


	}

}
