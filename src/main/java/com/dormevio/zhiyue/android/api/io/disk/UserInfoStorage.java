/*
 * storeUserInfo and readUserInfo pass the current user's info string straight through to
 * UserSettings; nothing is parsed or checked here.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.UserSettings;

/**
 * 当前用户信息存在 UserSettings 的绑定信息里，不另建文件
 */
public class UserInfoStorage {
	private final UserSettings userSettings;

	public UserInfoStorage(StorageConfig config, UserSettings userSettings) {
		this.userSettings = userSettings;
	}

	public void storeUserInfo(String content) {
		userSettings.setUserInfo(content);
	}

	public String readUserInfo() {
		return userSettings.getUserInfo();
	}
}
