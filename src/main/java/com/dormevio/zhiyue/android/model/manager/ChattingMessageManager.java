/*
 * Keeps one in-memory chat message list for the current user and adds text, image and audio
 * messages through ZhiyueApi. A single read-write lock guards the list. Getters and flush take the
 * read lock; queries and uploads take the write lock. Loaded pages are merged into the list by
 * query(). Each upload sends the list's current next cursor. Uploaded images and audio are also
 * copied into local cache directories, so they can be shown or played without being downloaded
 * again.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.LocalImgInfo;
import com.dormevio.zhiyue.android.service.draft.SyncImageUploader;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageCache;
import com.dormevio.zhiyue.android.utils.image.ChatImageUploader;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class ChattingMessageManager {

	final static String TAG = "ChattingMessageManager";

	// RWLocker
	final ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();

	final ZhiyueApi api;
	/**
	 * Directory that copies of uploaded audio files are written to, named by the message text the
	 * server returns.
	 */
	final String audioDir;
	/**
	 * Directory that copies of uploaded images are written to, under the disk-cache key of their
	 * image URL.
	 */
	final String imgDir;

	public ChattingMessageManager(ZhiyueApi api, String audioDir, String imgDir) {
		this.api = api;
		this.audioDir = audioDir;
		this.imgDir = imgDir;
	}

	/**
	 * Stays null until a query returns a page or queryStartup falls back to an empty list; guarded
	 * by rwLocker.
	 */
	ChattingMessages chattingMessages;

	public ChattingMessages getChattingMessages() {
		try {
			rwLocker.readLock().lock();
			return chattingMessages;
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	/**
	 * Holding the read lock lets other readers run but keeps writers out while the list is
	 * converted and stored; writes nothing when no list has been loaded.
	 */
	public void flush(String userId) throws IOException,
			JsonFormaterException {
		try {
			rwLocker.readLock().lock();

			if (chattingMessages != null)
				api.storeMpList(chattingMessages.toBvo(), userId);

		} finally {
			rwLocker.readLock().unlock();
		}
	}

	/**
	 * Loads cached messages first, then asks the server only for messages after the given cursor,
	 * all under one write lock so the two merges cannot interleave with other writers; returns how
	 * many messages the remote page held.
	 */
	public int queryStartup(int size, String userId, String after)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		try {
			rwLocker.writeLock().lock();

			int length = 0;

			// A failure to read the local cache is ignored, so startup still tries the server.
			try {
				query(ContentProviderTemplateMethod.ExcuteType.LOCAL, null,
						null, size, userId);
			} catch (Exception ex) {
			}

			try {
				length = query(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, null,
						after, size, userId);
				return length;
			} catch (Exception e) {
				// When the server call fails and nothing was cached, an empty list is created with
				// its cursor set to after, so later uploads and queries have a cursor to use; 0 is
				// returned instead of the exception.
				if (chattingMessages == null) {
					chattingMessages = new ChattingMessages(null);
					chattingMessages.setNext(after);
				}
				return 0;
			}
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	public int queryChattingMessageList(ContentProviderTemplateMethod.ExcuteType ioType,
			String offset, String next, int size, String uid)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		try {
			rwLocker.writeLock().lock();
			return query(ioType, offset, next, size, uid);
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	/**
	 * Returns null before any list exists, which is the cursor then sent with an upload.
	 */
	private String getNext() {
		return chattingMessages != null ? chattingMessages.getNext() : null;
	}

	/**
	 * Callers must hold the write lock. The first non-null page becomes the list, and later pages
	 * are merged into it through addList.
	 */
	private int query(ContentProviderTemplateMethod.ExcuteType ioType,
			String offset, String next, int size, String uid)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		MpMessageListBvo bvo = api.getMpList(ioType, offset, next, size, uid);
		int length = 0;
		if (bvo != null) {
			if (chattingMessages != null)
				chattingMessages.addList(bvo);
			else
				chattingMessages = new ChattingMessages(bvo);

			// The count is that page's size, not the list's size: a null page or a page without
			// messages gives 0.
			length = (bvo.getMessages() != null ? bvo.getMessages().size() : 0);
		}
		return length;
	}

	public ChattingMessage uploadMpText(String message)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		try {
			rwLocker.writeLock().lock();
			MpMessageBvo bvo = api.uploadMpText(message, getNext());
			return bvo != null ? new ChattingMessage(bvo) : null;
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	public ChattingMessage uploadMpImage(String file, int rotate)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		try {
			rwLocker.writeLock().lock();

			// The local file and its rotation are wrapped in an image draft and uploaded
			// synchronously; the uploader's returned value is the server's message record.
			ImageDraftImpl imageDraft = new ImageDraftImpl(new LocalImgInfo(
					file, rotate), true, 0, 0);
			SyncImageUploader syncImageUploader = new SyncImageUploader(
					new ChatImageUploader(api, getNext()));
			SyncImageUploader.Result result = syncImageUploader
					.execute(imageDraft);

			MpMessageBvo bvo = (MpMessageBvo) result.returned;
			ChattingMessage message = bvo != null ? new ChattingMessage(bvo)
					: null;

			// Only unrotated files are copied, and only when the server returned a non-blank
			// message text to build the image URL from.
			if (message != null && StringUtils.isNotBlank(message.getMessage()) && rotate == 0) {
				// 保存临时图片缓存文件，以便快速显示
				ZhiyueUrl.Url url = ZhiyueUrl.genImageUrl(message.getMessage(), "0");
				// The key is derived from the generated image URL, so a later cache lookup for
				// that URL finds this copy.
				String key = ImageCache.hashKeyForDisk(url.getUrl());
				File dstFile = new File(imgDir, File.separator + key + ".jpg");
				FileUtils.copyFile(new File(file), dstFile);
			}

			return message;
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	public ChattingMessage uploadMpAudio(String audioFile, int length)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		try {
			rwLocker.writeLock().lock();

			MpMessageBvo bvo = api.uploadMpAudio(audioFile, length, getNext());
			ChattingMessage message = bvo != null ? new ChattingMessage(bvo) : null;

			if (message != null && StringUtils.isNotBlank(message.getMessage())) {
				// 保存临时音频缓存文件，以便快速播放
				String dstFilePath = audioDir + File.separator + message.getMessage();
				File dstFile = new File(dstFilePath);
				// The copy is made only when the destination's canonical path stays under
				// audioDir; a message text such as "../x" resolves outside it and nothing is
				// copied.
				if (isInsideDir(new File(audioDir + File.separator), dstFile))
					FileUtils.copyFile(new File(audioFile), dstFile);
			}

			return message;
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	/**
	 * Adding a trailing separator keeps a sibling such as "/a/audio2/f" from matching "/a/audio";
	 * comparing canonical paths resolves ".." segments and symbolic links first.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator))
			dirPath += File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}

}
