/*
 * Keeps this app's entry in a service package record read and written through ServiceUtils.
 * Binding adds the app id with its package, name and version code, unbinding removes it, and each
 * writes the record back. startService starts the article notify service only when this app's
 * version code is at least the record's maximum.
 */
package com.dormevio.zhiyue.android.service;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.IOException;

public class PushServiceOperator {

	private static final String TAG = "ZhiyuePushService";

	AppContext appContext;
	int currentVersionCode;
	SystemManagers systemManagers;
	ServicePackageSuit servicePackageSuit;

	public PushServiceOperator(AppContext appContext) throws IOException {
		this.appContext = appContext;
		this.currentVersionCode = appContext.getVersionCode();
		this.systemManagers = appContext.getSystemManager();
		servicePackageSuit = ServiceUtils.read(systemManagers);
	}

	public Boolean execute(boolean isNormalLoaded) throws IOException {
		String appId = appContext.getAppId();
		return isNormalLoaded ? bindService(appId) : unbindService(appId);
	}
	
	public boolean startService() {
		// Example: with maxVersionCode 12, an app at version 11 returns false and starts nothing,
		// while version 12 or above starts the service, so equality counts as highest.
		if (currentVersionCode < servicePackageSuit.maxVersionCode.get()) {
			Log.d(TAG, "current versionCode:" + currentVersionCode + " less than maxVersionCode:"
					+ servicePackageSuit.maxVersionCode);
			return false;
		}

		// 启动ArticleNotifyService
		Intent intent = new Intent(IArticleNotifyService.class.getName());
		Context c = appContext.getContext();
		// this app has the highest version code, so the service of its own package runs
		intent.setPackage(c.getPackageName());
		c.startService(intent);

		return true;
	}

	/**
	 * 绑定到push服务
	 */
	private Boolean bindService(String appId) throws IOException {
		String appName = appContext.getAppChName();
		String pkg = appContext.getContext().getPackageName();

		servicePackageSuit.put(appId, pkg, appName, currentVersionCode);
		Log.i(TAG, "binded appId " + appId);
		Log.i(TAG, "current servicePackageSuit size() " + servicePackageSuit.size());
		ServiceUtils.write(systemManagers, servicePackageSuit);
		return true;
	}

	/**
	 * 解除push服务绑定
	 */
	private Boolean unbindService(String appId) throws IOException {
		// Unbinding an app id that is not present returns true without writing the record.
		if (!servicePackageSuit.containAppId(appId)) {
			return true;
		}

		servicePackageSuit.remove(appId);
		Log.i(TAG, "unbinded appId " + appId);
		ServiceUtils.write(systemManagers, servicePackageSuit);
		return true;
	}
}
