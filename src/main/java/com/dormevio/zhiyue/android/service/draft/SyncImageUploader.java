/*
 * Wraps one upload call around an injected Uploader. execute reads the image's path and rotation,
 * passes both to the uploader on the calling thread, and boxes whatever it returns in a Result.
 */
package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Uploads one local image on the calling thread; the server applies the rotation.
 */
public class SyncImageUploader {

	public interface Uploader {
		Object upload(String path, int rotate)
				throws NetworkUnusableException, IOException, HttpException, DataParserException;
	}

	public static class Result {
		// what the uploader answered
		public final Object returned;

		Result(Object returned) {
			this.returned = returned;
		}
	}

	final Uploader uploader;

	public SyncImageUploader(Uploader uploader) {
		this.uploader = uploader;
	}

	public Result execute(ImageDraftImpl image)
			throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// Any of the four checked exceptions from upload propagates unchanged, and no Result is
		// built then.
		return new Result(uploader.upload(image.getPath(), image.getRotate()));
	}
}
