/*
 * Persists and loads two JSON documents per app id: the build parameters and the app resources,
 * held in a BuildParamStorage that also receives userSettings. The store methods serialize objects
 * with JsonWriter before handing them to storage. The load methods run a
 * ContentProviderTemplateMethod whose hooks fetch raw JSON from ZhiyueService, parse it with the
 * meta parser, and store or read that text under the same app id. Which hooks run is chosen by the
 * ioType passed to execute.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.BuildParamStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

public class BuildParamProvider {
	private final String TAG = "BuildParamProvider";
	private final BuildParamStorage storage;
	private final ZhiyueService zhiyueService;
	protected final SystemManagers systemManager;

	public BuildParamProvider(SystemManagers systemManager,
			UserSettings userSettings, ZhiyueService zhiyueService) {
		this.systemManager = systemManager;
		this.zhiyueService = zhiyueService;

		// The storage config gives no root directory and a limit of zero. BuildParamStorage is
		// also handed userSettings alongside it.
		storage = new BuildParamStorage(new StorageConfig() {
			@Override
			public File getRootDir() {
				return null;
			}

			@Override
			public int getMaxItems() {
				return 0;
			}
		}, userSettings);
	}

	/**
	 * A null buildParam is ignored. Otherwise the object's id, turned into a string by
	 * concatenation, becomes the storage key; for example, id 7 is stored under "7".
	 */
	public void store(BuildParam buildParam) throws JsonFormaterException {
		if (buildParam != null) {
			String content = JsonWriter.writeValue(buildParam);
			Log.d(TAG, content);
			store(buildParam.getId() + "", content);
		}
	}

	public void store(String appId, String content) {
		storage.store(appId, content);
	}

	/**
	 * A null resource is skipped. Otherwise the serialized JSON goes to the resource slot for
	 * appId, which is separate from the build-param slot.
	 */
	public void storeAppRes(String appId, AppResource appRes)
			throws JsonFormaterException {
		if (appRes != null) {
			String content = JsonWriter.writeValue(appRes);
			storeAppRes(appId, content);
		}
	}

	public void storeAppRes(String appId, String content) {
		storage.storeAppRes(appId, content);
	}

	public AppResource loadAppResource(ContentProviderTemplateMethod.ExcuteType ioType, final String appId)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		return new ContentProviderTemplateMethod<AppResource>(systemManager) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				// The request carries no app id, yet the response is cached under appId.
				// readContentFromStore then returns whatever resource text was last stored for
				// that id.
				return zhiyueService.getAppRes();
			}

			@Override
			protected AppResource parseContent(String content)
					throws DataParserException {
				return zhiyueService.getMetaParser().toAppRes(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				// Routes through storeAppRes, so network text and serialized objects land in the
				// same slot that storage.readAppRes reads.
				storeAppRes(appId, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return storage.readAppRes(appId);
			}

			@Override
			protected String getFileType() {
				return "";
			}

		}.execute(ioType);
	}

	public BuildParam load(ContentProviderTemplateMethod.ExcuteType ioType, final String appId)
			throws DataParserException, NetworkUnusableException, IOException,
			HttpException {
		return new ContentProviderTemplateMethod<BuildParam>(systemManager) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				Log.d(TAG, "getContentFromInternet");

				return zhiyueService.getBuildParam(appId);
			}

			@Override
			protected BuildParam parseContent(String content)
					throws DataParserException {
				Log.d(TAG, "parseContent");

				return zhiyueService.getMetaParser().toBuildParam(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				Log.d(TAG, "storeContent " + content);

				// Stored under appId through store, the same key that storage.content reads in
				// readContentFromStore, so a later cached load returns this text.
				store(appId, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				Log.d(TAG, "readContentFromStore");

				return storage.content(appId);
			}

			@Override
			protected String getFileType() {
				return "";
			}

		}.execute(ioType);
	}
}
