/*
 * Loads and saves the current user's profile, backed by an on-disk store under the app cache
 * directory. getUserMe builds a one-off ContentProviderTemplateMethod whose hooks fetch raw text
 * from ZhiyueService, parse it into a VoUserMe, and write or read the raw text through the shared
 * UserInfoStorage. The excuteType passed to execute selects how those hooks are used. The
 * storeUserInfo overloads let callers write to that same storage directly.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.UserInfoStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

public class UserInfoProvider {

	private ZhiyueService zhiyueService;
	private SystemManagers systemManagers;
	private UserInfoStorage userInfoStorage;

	public UserInfoProvider(final SystemManagers systemManagers,
			ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		// The config is an anonymous class that closes over the constructor's systemManagers
		// parameter, which is why that parameter is final; the storage also receives the user
		// settings.
		this.userInfoStorage = new UserInfoStorage(new StorageConfig() {

			@Override
			public File getRootDir() {
				File dataDir = new File(systemManagers.getAppCacheDir(),
						"userinfos");
				// The directory is checked on every getRootDir call, so a deleted directory is
				// recreated on the next access.
				if (!dataDir.exists()) {
					dataDir.mkdirs();
				}
				return dataDir;
			}

			@Override
			public int getMaxItems() {
				return 20;
			}
		}, systemManagers.getUserSettings());
	}

	public void storeUserInfo(String content) {
		userInfoStorage.storeUserInfo(content);
	}

	public void storeUserInfo(VoUserMe me) throws JsonFormaterException {
		String content = JsonWriter.writeValue(me);

		// Blank serializer output is skipped, so whatever was stored before is left untouched.
		if (StringUtils.isNotBlank(content)) {
			storeUserInfo(content);
		}
	}

	public VoUserMe getUserMe(ExcuteType excuteType) throws DataParserException,
			HttpException, NetworkUnusableException, IOException {
		ContentProviderTemplateMethod<VoUserMe> task = new ContentProviderTemplateMethod<VoUserMe>(
				systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				String me = "";
				// A DataParserException from the remote call is swallowed, so this hook then
				// returns the empty string; an HttpException still propagates to the caller.
				try {
					me = zhiyueService.userMeWithContent().getContent();
				} catch (DataParserException e) {
				}
				return me;
			}

			@Override
			protected VoUserMe parseContent(String text)
					throws DataParserException {
				return zhiyueService.getMetaParser().toUserMe(text);
			}

			@Override
			protected void storeContent(String content) {
				userInfoStorage.storeUserInfo(content);
			}

			@Override
			protected String readContentFromStore() {
				return userInfoStorage.readUserInfo();
			}

			@Override
			protected String getFileType() {
				return "user";
			}
		};

		return task.execute(excuteType);
	}
}
