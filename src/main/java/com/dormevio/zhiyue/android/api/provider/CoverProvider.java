/*
 * Gives the current cover and the cover history, each under its own key in one FileStorage. Both
 * calls are fixed to REMOTE_FIRST, so callers cannot ask for a cache-only read.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.FileStorage;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.CoverBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.AppSettings;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

/**
 * 封面与封面历史：先请求网络，失败时用 covers 下的缓存
 */
public class CoverProvider {
	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final FileStorage storage;

	public CoverProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		storage = new FileStorage(FileStorage.cacheDir(systemManagers, AppSettings.CACHE_COVER_DIR, 2));
	}

	public CoverBvo getCover() throws DataParserException, HttpException, NetworkUnusableException, IOException {
		// Each call builds a fresh StoredContent, and the "cover" key keeps the single cover apart
		// from the history.
		return new StoredContent<CoverBvo>(systemManagers, storage, "cover", CoverBvo.class) {
			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.cover();
			}
		}.execute(ExcuteType.REMOTE_FIRST);
	}

	public List<CoverBvo> getCoverHistory()
			throws DataParserException, HttpException, NetworkUnusableException, IOException {
		// No Class object can name List<CoverBvo>, so null is passed for the class and
		// parseContent is overridden to read a JSON array instead.
		return new StoredContent<List<CoverBvo>>(systemManagers, storage, "cover-history", null) {
			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.coverHistory();
			}

			@Override
			protected List<CoverBvo> parseContent(String content) throws DataParserException {
				// Static call, because this provider holds no JsonParser instance.
				return JsonParser.getArrayEx(content, CoverBvo.class);
			}
		}.execute(ExcuteType.REMOTE_FIRST);
	}
}
