/*
 * Each call wraps the single FileStorage and the shareAppText fetch in a fresh StoredContent and
 * lets the caller's ExcuteType choose between the stored copy and the server, so nothing is held
 * in memory between calls.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.FileStorage;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.model.meta.app.AppShareText;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.AppSettings;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * 网页下载可分享文字，缓存在 app_share 下
 */
public class AppShareTextProvider {
	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final FileStorage storage;

	public AppShareTextProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		// The storage is created once in the constructor, so every call uses the same directory.
		storage = new FileStorage(FileStorage.cacheDir(systemManagers, AppSettings.APP_SHARE_DIR, 1));
	}

	public AppShareText getAppShareText(ContentProviderTemplateMethod.ExcuteType type)
			throws DataParserException, HttpException, NetworkUnusableException, IOException {
		// The key "app-share-text" and AppShareText.class are the same on every call, so each call
		// reaches the same stored entry and the same result type.
		return new StoredContent<AppShareText>(systemManagers, storage, "app-share-text", AppShareText.class) {
			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.shareAppText();
			}
		}.execute(type);
	}
}
