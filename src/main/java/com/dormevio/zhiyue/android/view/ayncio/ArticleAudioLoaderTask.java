/*
 * Calls getAudio on a background thread, packs the file or the exception message into a Result,
 * and hands it to the callback on the main thread.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.model.ZhiyueModel;

import java.io.File;

/**
 * Downloads an article audio file; a null file in the result means the download failed.
 */
public class ArticleAudioLoaderTask extends AsyncTask<Void, Void, ArticleAudioLoaderTask.Result> {

	public static class Result {
		private File file;
		private String error;

		public File getFile() {
			return file;
		}

		public String getError() {
			return error;
		}
	}

	public interface Callback {
		public void handle(Result result);
	}

	private final ZhiyueModel zhiyueModel;
	private final String audioId;
	private Callback callback;

	public ArticleAudioLoaderTask(ZhiyueModel zhiyueModel, String audioId) {
		this.zhiyueModel = zhiyueModel;
		this.audioId = audioId;
	}

	/**
	 * Returns this so the callback can be chained before execute.
	 */
	public ArticleAudioLoaderTask setCallBack(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = new Result();
		try {
			result.file = zhiyueModel.getAudio(audioId);
		} catch (Exception e) {
			// getMessage can be null, so test the file, not the error, to detect failure.
			result.error = e.getMessage();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// Without a callback the result is dropped.
		if (callback != null) {
			callback.handle(result);
		}
	}
}
