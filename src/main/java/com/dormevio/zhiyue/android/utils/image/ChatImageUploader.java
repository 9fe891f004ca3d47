package com.dormevio.zhiyue.android.utils.image;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.service.draft.SyncImageUploader;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Sends a chat picture as a message of the public account, after the message cursor next; the
 * result is the sent message.
 */
public class ChatImageUploader implements SyncImageUploader.Uploader {

	private final ZhiyueApi api;
	/**
	 * This is fixed per instance, so every upload through it goes after the same cursor.
	 */
	private final String next;

	public ChatImageUploader(ZhiyueApi api, String next) {
		this.api = api;
		this.next = next;
	}

	@Override
	public MpMessageBvo upload(String path, int rotate)
			throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// The rotation is passed on unchanged.
		return api.uploadMpImage(path, rotate, next);
	}
}
