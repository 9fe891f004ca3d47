/*
 * Runs the splash-screen startup sequence on a worker thread. It requests app startup data from
 * the model, records success or failure on the application, runs a local clip query on failure,
 * and then reads the model's clip list. The Callback's two doInBackground methods are called on
 * the worker thread. handle runs on the main thread only if the splash activity was still
 * registered with ActivityManager; otherwise the run counts as a timeout.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.app.Activity;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.exception.GetAppClipsFailedException;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ActivityManager;

import java.io.IOException;

import org.apache.http.HttpException;

public class SplashInitTask extends AsyncTask<Void, Integer, SplashInitTask.Result> {

	public class Result {

		public AppStartup appStartup;
		public ClipMetaList appClips;
		public Exception e;

		public Result() {
		}

	}

	public interface Callback {

		public void doInBackgroundBeforeAppStartup();
		public void doInBackgroundOnStartupFailed();
		public void handle(SplashInitTask.Result result);

	}

	final Activity context;
	final ZhiyueApplication application;
	Callback callback;

	static final String TAG = "SplashInitTask";

	public SplashInitTask(Activity context, ZhiyueApplication application) {
		this.application = application;
		this.context = context;
	}

	public SplashInitTask setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * Runs on the worker thread after a failed or skipped startup. The local query's return value
	 * is not kept here, and its exceptions are printed and swallowed, so the task still goes on to
	 * read the model's clips.
	 */
	protected void onStartupFailed() {
		if (callback != null) {
			callback.doInBackgroundOnStartupFailed();
		}
		try {
			Log.d(TAG, "zhiyueModel.queryAppClips ContentProviderTemplateMethod.ExcuteType.LOCAL");
			final ZhiyueModel zhiyueModel = application.getZhiyueModel();
			zhiyueModel.queryAppClips(ContentProviderTemplateMethod.ExcuteType.LOCAL, application.isNav());
		} catch (GetAppClipsFailedException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (DataParserException e) {
			e.printStackTrace();
		} catch (NetworkUnusableException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Result doInBackground(Void... params) {

		ZhiyueEventTrace.init(context);
		Result result = new Result();

		ZhiyueModel zhiyueModel = application.getZhiyueModel();

		long now = System.currentTimeMillis();
		Log.d(TAG, "doInBackground");
		if (callback != null) {
			callback.doInBackgroundBeforeAppStartup();
		}

		// Startup is requested unless there is no build parameter and the application is a
		// sub-app. For example, a main app with a null BuildParam still calls appStartup.
		BuildParam buildParam = zhiyueModel.getBuildParam();

		// Load app startup
		if (buildParam != null || (buildParam == null && !application.isSubApp())) {
			try {
				result.appStartup = zhiyueModel.appStartup(application.appStartupArgs(), application.isNav());
				Log.d(TAG, "get startup");
			} catch (Exception e) {
				result.e = e;
				ZhiyueEventTrace.startException(context, "appStartup - " + e.getMessage());
			}
		}
		// cost is in milliseconds, and the trace events report it in whole seconds by integer
		// division, so 2500 ms is reported as "2".
		long cost = System.currentTimeMillis() - now;
		Log.d(TAG, "appStatup cost = " + cost);

		if (result.appStartup != null) {
			ZhiyueEventTrace.startupSuccess(context, "success cost " + cost / 1000);
			application.setAppStartupSuccess(true);
		} else {
			ZhiyueEventTrace.startupSuccess(context, "failed cost " + cost / 1000);
			application.setAppStartupSuccess(false);
			onStartupFailed();
		}

		// Read after the startup attempt and any local fallback; the application's appclipsExist
		// flag records whether it is null.
		result.appClips = zhiyueModel.getAppClips();

		if (result.appClips != null) {
			application.setAppclipsExist(true);
		} else {
			application.setAppclipsExist(false);
		}

		return result;
	}

	@Override
	protected void onPostExecute(SplashInitTask.Result result) {
		Log.d(TAG, "onPostExecute");

		// containAndRemove both tests for the splash activity and unregisters it. A false result
		// means the activity was already gone, so the callback is skipped and startup is marked
		// failed even if appStartup was loaded.
		super.onPostExecute(result);

		// check whether was timeout or not.
		if (ActivityManager.getInstance().containAndRemove(context)) {
			Log.d(TAG, "Start successfull");
			if (callback != null) {
				callback.handle(result);
			}
		} else {
			// Timeout
			application.setAppStartupSuccess(false);
			Log.d(TAG, "Splash Init Task timeout");
		}
	}

}
