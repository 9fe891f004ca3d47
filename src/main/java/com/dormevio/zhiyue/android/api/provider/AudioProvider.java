/*
 * Streams each clip into audioId.tmp and renames it to audioId only when getStream reports
 * success; uploads go straight to ZhiyueService.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpException;

/**
 * 语音：下载到音频目录（文件名为 audioId，已有则不再下载），上传语音评论
 */
public class AudioProvider {
	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;

	public AudioProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
	}

	public File getAudioFile(String audioId) throws HttpException {
		File dir = systemManagers.getAppAudioDir();
		File file = new File(dir, audioId);
		// An existing file is returned with no network call.
		if (file.exists())
			return file;

		// Writing to a separate .tmp name means a cut-off download never appears under the final
		// name that the exists check above relies on.
		File tmp = new File(dir, audioId + ".tmp");
		boolean done = false;
		try {
			OutputStream out = new FileOutputStream(tmp);
			try {
				done = zhiyueService.getStream(ZhiyueUrl.genAudioUrlString(audioId), out);
			} finally {
				// The stream is closed before the outer finally renames the file, so the bytes are
				// complete on disk when it is moved.
				out.close();
			}
		} catch (IOException e) {
			// I/O errors are rethrown as HttpException, so callers handle a single failure type.
			throw new HttpException(e.toString(), e);
		} finally {
			// 下载不完整时不留文件
			if (!done || !tmp.renameTo(file))
				tmp.delete();
		}
		return file;
	}

	public CommentBvo uploadAudioFile(String path, String type, String lenSecond, String articleId, String commentId,
			String text) throws HttpException, DataParserException {
		return zhiyueService.uploadAudio(path, type, lenSecond, articleId, commentId, text);
	}
}
