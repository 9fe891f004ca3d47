/*
 * Calls getNewRemote of the user feed manager off the main thread and passes the CardLink, or
 * null, to the callback on the main thread.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * Fetches the newest user feed from the server; the callback gets null when that fails.
 */
public class NewUserFeedRemoteLoader extends AsyncTask<Void, Void, CardLink> {

	private static final String TAG = "NewUserFeedRemoteLoader";

	public interface Callback {
		public void handle(CardLink cardLink);
	}

	private final ZhiyueModel zhiyueModel;
	private Callback callback;

	public NewUserFeedRemoteLoader(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * Returns this so setCallback can be chained before execute.
	 */
	public NewUserFeedRemoteLoader setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected CardLink doInBackground(Void... params) {
		try {
			return zhiyueModel.getUserFeedManager().getNewRemote();
		} catch (Exception e) {
			// Any exception is logged under TAG and becomes null, so the callback cannot tell a
			// failure from a null result of getNewRemote.
			Log.e(TAG, e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(CardLink cardLink) {
		super.onPostExecute(cardLink);
		if (callback != null) {
			callback.handle(cardLink);
		}
	}
}
