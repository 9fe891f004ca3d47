/*
 * Caches each user's liked list as one file named "liked-" plus the user id, e.g. "liked-42",
 * under FileStorage's file limit and eviction.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;

import java.io.IOException;

public class UserLikeStorage extends FileStorage {

	public UserLikeStorage(StorageConfig config) {
		super(config);
	}

	public void storeUserLike(String userId, String content) throws IOException {
		store("liked-" + userId, content);
	}

	public String readUserLike(String userId) throws IOException {
		return read("liked-" + userId);
	}
}
