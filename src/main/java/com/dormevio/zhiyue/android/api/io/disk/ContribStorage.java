/*
 * Caches community data as FileStorage files, so its eviction rule applies. Each contribution list
 * is keyed by type name and section, e.g. "contrib-<type>-3"; the blocked-user list and the
 * activity messages each use one fixed key.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;

import java.io.IOException;

public class ContribStorage extends FileStorage {

	public ContribStorage(StorageConfig config) {
		super(config);
	}

	/**
	 * 启动时以 section null 存入的列表，读取时用的是 "0"：两者是同一个缓存
	 */
	private static String key(ContribType type, String section) {
		return "contrib-" + type.name() + "-" + (section == null ? "0" : section);
	}

	public void storeContribList(String content, ContribType type, String section) throws IOException {
		store(key(type, section), content);
	}

	public String readContribList(ContribType type, String section) throws IOException {
		return read(key(type, section));
	}

	/**
	 * With a fixed key, each store replaces the previous blocked-user list.
	 */
	public void storeBlockedUser(String content) throws IOException {
		store("blocked-user", content);
	}

	public String readBlockedUser() throws IOException {
		return read("blocked-user");
	}

	public void storeContribMessage(String content) throws IOException {
		store("contrib-activity", content);
	}

	public String readContribMessage() throws IOException {
		return read("contrib-activity");
	}
}
