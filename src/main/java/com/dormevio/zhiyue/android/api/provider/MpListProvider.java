/*
 * Each user's chat messages share one key, "mp-" plus the user id. storeMpList writes a whole
 * MpMessageListBvo as JSON under that key, and getMpList reads the key or the network as the
 * ExcuteType says. The three upload methods only call the service and leave the cache alone.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.FileStorage;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.AppSettings;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * 公众号聊天消息：整个会话按用户缓存在 mplist 下
 */
public class MpListProvider {
	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final FileStorage storage;

	/**
	 * Takes the service before SystemManagers, the reverse of most providers here.
	 */
	public MpListProvider(ZhiyueService zhiyueService, SystemManagers systemManagers) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		storage = new FileStorage(FileStorage.cacheDir(systemManagers, AppSettings.CACHE_MPLIST_DIR, 5));
	}

	public void storeMpList(MpMessageListBvo result, String userId) throws IOException, JsonFormaterException {
		// The JsonWriter output is what getMpList parses back as MpMessageListBvo, so both methods
		// must keep using that same type.
		storage.store("mp-" + userId, JsonWriter.writeValue(result));
	}

	/**
	 * after 不为空时取该位置之后的新消息，否则取 before 之前的一页（before 为空则是最新一页）
	 */
	public MpMessageListBvo getMpList(ExcuteType type, final String before, final String after, final int size,
			String userId) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// before, after and size are final so that the anonymous class can capture them.
		return new StoredContent<MpMessageListBvo>(systemManagers, storage, "mp-" + userId, MpMessageListBvo.class) {
			@Override
			protected String getContentFromInternet() throws HttpException {
				// A non-blank after wins and before is then ignored, e.g. after "x" with before
				// "y" calls mpLast("x", size). Both requests use the same key, whichever page they
				// fetch.
				return StringUtils.isNotBlank(after) ? zhiyueService.mpLast(after, size)
						: zhiyueService.mpList(before, size);
			}
		}.execute(type);
	}

	public MpMessageBvo uploadMpText(String text, String next) throws HttpException, DataParserException {
		return zhiyueService.mpText(text, next);
	}

	public MpMessageBvo uploadMpImage(String path, int rotate, String next) throws HttpException, DataParserException {
		return zhiyueService.mpImage(path, rotate, next);
	}

	public MpMessageBvo uploadMpAudio(String path, int len, String next) throws HttpException, DataParserException {
		return zhiyueService.mpAudio(path, len, next);
	}
}
