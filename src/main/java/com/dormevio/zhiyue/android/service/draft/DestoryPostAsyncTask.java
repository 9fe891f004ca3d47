/*
 * Runs zhiyueModel.destoryContrib for one contrib id on the background thread, then hands the id,
 * the reply and any caught exception to the callback in onPostExecute.
 */
package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Deletes a community post on the server; the callback gets the answer, or the exception, on the
 * main thread.
 */
public class DestoryPostAsyncTask extends AsyncTask<String, Void, ActionMessage> {

	public interface Callback {
		void handle(String contribId, ActionMessage result, Exception e);
	}

	final ZhiyueModel zhiyueModel;
	Callback callback;
	String contribId;
	Exception e;

	public DestoryPostAsyncTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public DestoryPostAsyncTask setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected ActionMessage doInBackground(String... params) {
		// Only the first parameter is used; it is kept in a field so onPostExecute can pass it on.
		contribId = params[0];
		try {
			return zhiyueModel.destoryContrib(contribId);
		} catch (Exception e) {
			// Stored rather than thrown so that onPostExecute can report it; the result is then
			// null.
			this.e = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(ActionMessage result) {
		// Without a callback the outcome is dropped.
		if (callback != null)
			callback.handle(contribId, result, e);
	}
}
