/*
 * Keeps two strings per app id, the build parameters and the app resources, by passing each call
 * straight to the matching UserSettings getter or setter; nothing is parsed or checked here.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.UserSettings;

/**
 * 参数和资源按 appId 存在 UserSettings 里
 */
public class BuildParamStorage {
	private final UserSettings userSettings;

	public BuildParamStorage(StorageConfig config, UserSettings userSettings) {
		this.userSettings = userSettings;
	}

	public void store(String appId, String content) {
		userSettings.setBuildParam(appId, content);
	}

	public String content(String appId) {
		return userSettings.getBuildParam(appId);
	}

	public void storeAppRes(String appId, String content) {
		userSettings.setAppRes(appId, content);
	}

	public String readAppRes(String appId) {
		return userSettings.getAppRes(appId);
	}
}
