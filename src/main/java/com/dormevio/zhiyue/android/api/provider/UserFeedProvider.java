/*
 * Gives the user feed through the content-provider template. Each call builds a StoredContent over
 * the fixed "user-feed" key in one cache directory, and its fetch step asks ZhiyueService for the
 * page at the given offset. storeUserFeed writes JSON straight under that same key, outside the
 * template.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.FileStorage;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFeeds;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.AppSettings;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * 用户动态；只缓存第一页
 */
public class UserFeedProvider {
	private static final String KEY = "user-feed";
	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final FileStorage storage;

	public UserFeedProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		// All calls share this one storage and the one KEY, so each stored copy replaces the last.
		storage = new FileStorage(FileStorage.cacheDir(systemManagers, AppSettings.CACHE_FEED_DIR, 1));
	}

	public void storeUserFeed(String json) throws IOException {
		storage.store(KEY, json);
	}

	public VoUserFeeds getUserFeed(final String offset, ExcuteType type)
			throws DataParserException, HttpException, NetworkUnusableException, IOException {
		// Only the first page may use the caller's type. Any other offset, for example "20",
		// forces REMOTE_ONLY. Null and "0" both count as the first page.
		if (offset != null && !offset.equals("0"))
			type = ExcuteType.REMOTE_ONLY;

		// A new anonymous subclass per call captures offset for its fetch step. This is why offset
		// is declared final.
		return new StoredContent<VoUserFeeds>(systemManagers, storage, KEY, VoUserFeeds.class) {
			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.userFeed(offset);
			}
		}.execute(type);
	}
}
