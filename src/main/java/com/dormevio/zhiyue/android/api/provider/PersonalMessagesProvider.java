/*
 * Fetches comments addressed to the user and the user's message feed. Each goes through a fresh
 * StoredContent whose key is a fixed prefix plus the user id, and the caller's ExcuteType chooses
 * between cache and network.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.FileStorage;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessageListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.Message2MeListBvo;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.AppSettings;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * 评论我的、个人动态，按用户缓存在 pmlist 下
 */
public class PersonalMessagesProvider {
	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final FileStorage storage;

	public PersonalMessagesProvider(ZhiyueService zhiyueService, SystemManagers systemManagers) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		storage = new FileStorage(FileStorage.cacheDir(systemManagers, AppSettings.CACHE_PERSONALMESSAGELIST_DIR, 10));
	}

	public CommentMessageListBvo getComments2Me(ExcuteType type, final String next, final int size, String userId)
			throws HttpException, DataParserException, NetworkUnusableException, IOException {
		// The key contains neither next nor size, so every page of one user's comments uses the
		// same entry, e.g. next "a" and next "b" both use "comments2me-" plus that user id.
		return new StoredContent<CommentMessageListBvo>(systemManagers, storage, "comments2me-" + userId,
				CommentMessageListBvo.class) {
			@Override
			protected String getContentFromInternet() throws HttpException {
				// next and size only shape the network request.
				return zhiyueService.comment2me(next, size);
			}
		}.execute(type);
	}

	public Message2MeListBvo getMessages2Me(ExcuteType type, final String next, final int size, String userId)
			throws HttpException, DataParserException, NetworkUnusableException, IOException {
		// This prefix differs from the comments key, so the two lists never overwrite each other
		// for one user.
		return new StoredContent<Message2MeListBvo>(systemManagers, storage, "messages2me-" + userId,
				Message2MeListBvo.class) {
			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.messages2me(next, size);
			}
		}.execute(type);
	}
}
