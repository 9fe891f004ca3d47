package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

/**
 * Queries the app clips with the given io type; the model keeps the list it got.
 */
public class AppClipsLoader extends AsyncTask<Void, Void, AppClipsLoader.Result> {

	class Result {
		ClipMetaList appClips;
		Exception e;
	}

	public interface Callback {
		public void handle(Exception e, ClipMetaList clips);
	}

	private final ZhiyueModel zhiyueModel;
	private final ContentProviderTemplateMethod.ExcuteType ioType;
	private final boolean isNav;
	/**
	 * Set this before execute. With no callback, the result is dropped.
	 */
	private Callback callback;

	public AppClipsLoader(ZhiyueModel zhiyueModel, ContentProviderTemplateMethod.ExcuteType ioType, boolean isNav) {
		this.zhiyueModel = zhiyueModel;
		this.ioType = ioType;
		this.isNav = isNav;
	}

	public AppClipsLoader setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = new Result();
		try {
			// On an exception appClips stays null and e is set, and the callback receives both.
			result.appClips = zhiyueModel.queryAppClips(ioType, isNav);
		} catch (Exception e) {
			result.e = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// A cancelled task never calls back, so only the newest load reaches the menu.
		if (callback != null && !isCancelled()) {
			callback.handle(result.e, result.appClips);
		}
	}
}
