/*
 * Base task for a login that subclasses carry out in login() off the main thread. The returned
 * AppStartup, or the exception thrown, goes to the Callback on the main thread.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.utils.UserSettings;

import java.text.SimpleDateFormat;

public abstract class Login extends AsyncTask<Void, Void, Login.Result> {

	public static class Result {

		AppStartup appStartup = null;
		Exception e = null;

	}

	public static interface Callback {

		public void onResult(AppStartup appStartup, Exception e);

	}

	protected final ZhiyueApplication application;

	Callback callback;

	static final SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public Login(ZhiyueApplication application) {
		this.application = application;
		this.callback = null;
	}

	public Login setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = new Result();

		try {
			result.appStartup = login();
		} catch (Exception e) {
			e.printStackTrace();
			result.e = e;
		}

		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);

		// An auth value of 0 on a successful startup marks the user as VIP and flags the main menu
		// for refresh. Any other value leaves the settings unchanged.
		if (result.e == null && result.appStartup != null) {
			if (result.appStartup.getAuth() == 0) {
				UserSettings userSettings = application.getUserSettings();
				userSettings.setVip(true);
                application.setNeedRefreshMainMenu(true);
			}
		}

		// The callback also receives failures, with appStartup null and e set, but it is skipped
		// once the task is cancelled.
		if (callback != null && !isCancelled())
			callback.onResult(result.appStartup, result.e);

	}

	protected abstract AppStartup login() throws Exception;

}
