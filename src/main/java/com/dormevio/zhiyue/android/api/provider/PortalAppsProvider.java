/*
 * Portal apps come from the server through StoredContent under the fixed key "portal-apps". App
 * search goes straight to the service with no cache. Bookmarks exist only under the bookmarks key,
 * written by storeBookmarks.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.FileStorage;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.model.meta.app.BookmarkApps;
import com.dormevio.zhiyue.android.model.meta.app.PortalApps;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.AppSettings;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

/**
 * 门户应用列表（缓存第一页）与收藏；收藏只存在本地
 */
public class PortalAppsProvider {
	private static final String BOOKMARKS = "bookmarks";
	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final FileStorage storage;

	public PortalAppsProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		storage = new FileStorage(FileStorage.cacheDir(systemManagers, AppSettings.CACHE_PORTAL_APPS_DIR, 2));
	}

	public PortalApps getPortalApps(ExcuteType type, final String offset, final String size)
			throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// offset and size are not part of the key, so every page fetched uses the same portal-apps
		// entry.
		return new StoredContent<PortalApps>(systemManagers, storage, "portal-apps", PortalApps.class) {
			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.portalApps(offset, size);
			}
		}.execute(type);
	}

	public List<AppInfo> searchApp(String keyword, String offset) throws HttpException, DataParserException {
		// Search results are not cached.
		return zhiyueService.appSearch(keyword, offset);
	}

	public BookmarkApps getBookmarkApps(ExcuteType type)
			throws IOException, NetworkUnusableException, DataParserException, HttpException {
		// Reads the same BOOKMARKS key that storeBookmarks writes, so bookmarks come only from
		// what was stored locally.
		return new StoredContent<BookmarkApps>(systemManagers, storage, BOOKMARKS, BookmarkApps.class) {
			@Override
			protected String getContentFromInternet() throws HttpException {
				// 服务端没有收藏
				return null;
			}
		}.execute(type);
	}

	public void storeBookmarks(String content) throws IOException {
		// The content is stored as given, so it must be the JSON form of BookmarkApps for
		// getBookmarkApps to parse it.
		storage.store(BOOKMARKS, content);
	}
}
