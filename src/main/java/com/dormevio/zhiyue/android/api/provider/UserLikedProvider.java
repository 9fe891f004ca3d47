/*
 * Fetches pages of items a user has liked and caches page data in a small on-disk store under the
 * app cache directory. getUserLiked wraps the remote call, the parsing into a ClipItemPage and
 * per-user storage in a ContentProviderTemplateMethod, then runs it with the chosen excuteType.
 * Any page past the first is forced to be fetched remotely.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.UserLikeStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

public class UserLikedProvider {

	private ZhiyueService zhiyueService;
	private SystemManagers systemManagers;
	private UserLikeStorage userLikeStorage;

	public UserLikedProvider(final SystemManagers systemManagers,
			ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		// Same storage pattern as the user-info provider, but in its own "userlikes" directory
		// with a max-items setting of 5.
		this.userLikeStorage = new UserLikeStorage(new StorageConfig() {

			@Override
			public File getRootDir() {
				File dataDir = new File(systemManagers.getAppCacheDir(),
						"userlikes");
				if (!dataDir.exists()) {
					dataDir.mkdirs();
				}
				return dataDir;
			}

			@Override
			public int getMaxItems() {
				return 5;
			}
		});
	}

	public ClipItemPage getUserLiked(final String userId,
			final String offset, ExcuteType excuteType)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// pages after the first are always fetched remotely
		if (offset != null && !offset.equals("0"))
			excuteType = ExcuteType.REMOTE_ONLY;

		// For example, an offset of "20" becomes REMOTE_ONLY, while null or "0" keeps the caller's
		// choice.
		ContentProviderTemplateMethod<ClipItemPage> task = new ContentProviderTemplateMethod<ClipItemPage>(
				systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				// Only the offset reaches the service; userId is used solely as the local storage
				// key.
				return zhiyueService.getMyLikedContent(offset);
			}

			@Override
			protected ClipItemPage parseContent(String text) throws DataParserException {
				return zhiyueService.getMetaParser().toClipItems(text);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				// Stored entries are keyed by userId alone, so the offset does not tell them
				// apart; the offset appears only in the file type, for example "liked-0".
				userLikeStorage.storeUserLike(userId, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return userLikeStorage.readUserLike(userId);
			}

			@Override
			protected String getFileType() {
				return "liked-" + offset;
			}
		};

		return task.execute(excuteType);
	}
}
