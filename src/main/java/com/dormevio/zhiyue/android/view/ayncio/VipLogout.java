/*
 * Logs the user out through the model on a background thread and reports the returned AppStartup,
 * or the error, through a Login.Callback. An error-free logout also clears the VIP flag in the
 * user settings and marks the main menu for a refresh.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import org.apache.http.HttpException;

public class VipLogout extends AsyncTask<Void, Void, Login.Result> {

	final ZhiyueModel zhiyueModel;
	final String param;
	final boolean needCover;
	final DisplayMetrics displayMetrics;
	final ZhiyueScopedImageFetcher imageFetcher;
	final Context context;
	Login.Callback callback;
	final boolean navi;

	public VipLogout(ZhiyueModel zhiyueModel, String param, boolean needCover,
			DisplayMetrics displayMetrics,
			ZhiyueScopedImageFetcher imageFetcher, Context context,
			boolean navi) {
		this.zhiyueModel = zhiyueModel;
		this.param = param;
		this.needCover = needCover;
		this.displayMetrics = displayMetrics;
		this.imageFetcher = imageFetcher;
		this.context = context;
		this.callback = null;
		this.navi = navi;
	}

	public VipLogout setCallback(Login.Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected Login.Result doInBackground(Void... params) {

		// Only HttpException and DataParserException are captured. When one is thrown, e carries
		// it and appStartup is not assigned.
		Login.Result result = new Login.Result();
		try {
			result.appStartup = zhiyueModel.logout(param, navi);
		} catch (HttpException e) {
			e.printStackTrace();
			result.e = e;
		} catch (DataParserException e) {
			e.printStackTrace();
			result.e = e;
		}

		return result;
	}

	@Override
	protected void onPostExecute(Login.Result result) {
		super.onPostExecute(result);
		// The settings change on any error-free result, even if the task was cancelled;
		// cancellation only suppresses the callback below.
		if (result.e == null) {
			ZhiyueApplication za = (ZhiyueApplication) context
					.getApplicationContext();
			za.getUserSettings().setVip(false);
			za.setNeedRefreshMainMenu(true);
		}

		if (null != callback && !isCancelled())
			callback.onResult(result.appStartup, result.e);
	}
}
