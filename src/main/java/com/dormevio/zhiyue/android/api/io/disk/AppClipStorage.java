/*
 * Names the cache files for column data: the column list uses the shared LIST key, and each column
 * page gets "clip-" + user id + "-" + clip id, e.g. "clip-u1-c9". Reads return null when no file
 * exists.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;

import java.io.IOException;

/**
 * 栏目列表存为 "list"，各栏目的文章页按用户和栏目存放
 */
public class AppClipStorage extends FileStorage {

	public AppClipStorage(StorageConfig config) {
		super(config);
	}

	public void storeClipList(String content) throws IOException {
		store(LIST, content);
	}

	public String readClipList() throws IOException {
		return read(LIST);
	}

	public void storeClip(String userId, String content, String clipId) throws IOException {
		store("clip-" + userId + "-" + clipId, content);
	}

	public String readClip(String userId, String clipId) throws IOException {
		return read("clip-" + userId + "-" + clipId);
	}
}
