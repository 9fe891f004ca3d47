/*
 * Decides whether the push process keeps running, on connectivity changes and on other broadcasts.
 * It exits at once unless the push state is READY and RunningQuerier's code is not 1. When a
 * connection arrives with network info, code -1 starts the notify service and code 0 rearms the
 * push alarm eight seconds out. On a lost connection or missing info it exits unless the code is
 * 0. Any other action tries to start the service.
 */
package com.dormevio.zhiyue.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;

import java.io.IOException;

public class PushWifiReceiver extends BroadcastReceiver {
	static final String TAG = "ZhiyuePushService";

	@Override
	public void onReceive(Context context, Intent intent) {
		ZhiyueApplication zhiyueApplication = (ZhiyueApplication) context.getApplicationContext();
		if (zhiyueApplication.getPushLoaded() != PushStat.READY) {
			Log.d(TAG, "service do not need push, exiting push process");
			System.exit(0);
		} else {
			int code = RunningQuerier.getCode(zhiyueApplication, context.getPackageName());
			if (code == 1) {
				System.exit(0);
			} else {
				Log.d(TAG, "Receiver come, action = " + intent.getAction());
				if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					boolean isBreak = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
					Log.d(TAG, "Receiver come, isBreak = " + (isBreak ? "isBreak" : "connected"));

					if (!isBreak) {
						NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

						boolean shouldStart = (networkInfo != null);
						if (shouldStart) {
							int type = networkInfo.getType();
							Log.d(TAG, "Receiver come, type = " + type + " and connected, starting service");
							if (code == -1) {
								tryStart(zhiyueApplication);
							}

							if (code == 0) {
								// 重新设置alarm，8秒后执行
								PushService.setupAlarm(context, PushService.IMM_START_SECONDS);
							}
							return;
						}
					} else {
						Log.d(TAG, "network breaked, skipping");
					}

					// Reached only when connectivity was lost or the network-info extra was null.
					if (code != 0) {
						Log.d(TAG, "exiting push process");
						System.exit(0);
					}
				} else {
					if (code == -1) {
						Log.d(TAG, "Boot complete, starting service");
					}
					tryStart(zhiyueApplication);
				}
			}
		}
	}

	private void tryStart(ZhiyueApplication zhiyueApplication) {
		try {
			// startSync returns false when this app's version code is below the recorded maximum,
			// and the process then exits; an IOException only records a trace and leaves the
			// process running.
			boolean started = PushServiceMonitor.getInstance(zhiyueApplication.getAppContext()).startSync();
			if (!started) {
				Log.d(TAG, "exit! code is less than max");
				System.exit(0);
			}
		} catch (IOException e) {
			Log.d(TAG, "PushServiceMonitor initialize failed");
			ZhiyueEventTrace.foundReadProviderIOException("notify");
		}
	}
}
