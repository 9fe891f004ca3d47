/*
 * Loads the app's clip list and individual clip pages. Each load builds a
 * ContentProviderTemplateMethod subclass whose hooks fetch text from ZhiyueService, parse it with
 * the service's meta parser, and write or read the raw text in an AppClipStorage. execute(ioType)
 * decides which of those hooks run, so the caller's ioType chooses between network and cached
 * text. The list is cached in one slot, and each clip is cached under its user id and clip id.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.AppClipStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

public class AppClipProvider {
	private static final String TAG = "AppClipProvider";
	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final AppClipStorage appClipStorage;

	public AppClipProvider(final SystemManagers systemManagers,
			ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;

		// The storage keeps at most 30 items in an "appclips" folder under the app cache
		// directory. getRootDir creates that folder on every call where it is absent, and ignores
		// the result of mkdirs.
		appClipStorage = new AppClipStorage(new StorageConfig() {

			@Override
			public File getRootDir() {
				File f = new File(systemManagers.getAppCacheDir(), "appclips");

				if (!f.exists())
					f.mkdirs();

				return f;
			}

			@Override
			public int getMaxItems() {
				return 30;
			}

		});
	}

	/**
	 * Writes raw list text straight into the same slot that getAppClipList reads back when it uses
	 * the store.
	 */
	public void storeClipList(String content) throws IOException {
		appClipStorage.storeClipList(content);
	}
	
	public ClipMetaList getAppClipList(ContentProviderTemplateMethod.ExcuteType ioType, final boolean navi)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		Log.d(TAG, "getAppClipList " + ioType);

		return new ContentProviderTemplateMethod<ClipMetaList>(systemManagers) {

			@Override
			protected String getContentFromInternet()
					throws HttpException {
				Log.d(TAG, "getContentFromInternet");
				return zhiyueService.getAppColumnsContent();
			}

			@Override
			protected ClipMetaList parseContent(
					String content) throws DataParserException {
				Log.d(TAG, "parseContent");
				
				List<ClipMeta> metaList = zhiyueService.getMetaParser()
						.toAppColumns(content);
				// A null parser result is returned as null rather than wrapped, so callers must
				// handle a missing list. navi is only carried into the ClipMetaList.
				if (metaList == null)
					return null;
				return new ClipMetaList(metaList, navi);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				Log.d(TAG, "storeContent " + content);
				appClipStorage.storeClipList(content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				Log.d(TAG, "readContentFromStore");
				return appClipStorage.readClipList();
			}

			@Override
			protected String getFileType() {
				return "clip-list";
			}
		}.execute(ioType);
	}

	public ClipItemPage getClipItem(final String userId, final ClipItemPage.ClipType clipType,
			final String clipId, final String offset, final boolean slide,
			ContentProviderTemplateMethod.ExcuteType ioType) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return new ContentProviderTemplateMethod<ClipItemPage>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				// GRID clips use the image-items endpoint with just the id and offset. Any other
				// type goes to the generic endpoint, whose last flag is true only for SPTOPIC.
				switch (clipType) {
				case GRID:
					return zhiyueService.getClipImageItemsContent(clipId,
							offset);

				default:
					return zhiyueService.getClipItemsContent(clipId, offset,
							slide, clipType == ClipItemPage.ClipType.SPTOPIC);
				}
			}

			@Override
			protected ClipItemPage parseContent(String content)
					throws DataParserException {
				return zhiyueService.getMetaParser().toClipItems(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				// Store and read share the pair userId and clipId, so a clip cached for one user
				// is not read back for another.
				appClipStorage.storeClip(userId, content, clipId);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return appClipStorage.readClip(userId, clipId);
			}

			@Override
			protected String getFileType() {
				// Yields, for example, "clip-42" for clip id "42".
				return "clip-" + clipId;
			}
		}.execute(ioType);
	}
}
