/*
 * Fetches the app resource from the remote source on a worker thread. It then passes the
 * resource's navigation title image id, or the exception from the fetch, to a Callback on the main
 * thread.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

import java.io.IOException;

import org.apache.http.HttpException;

public class SplitImgLoader extends AsyncTask<Void, Void, SplitImgLoader.Result> {

	public class Result {

		private Exception e;
		private String imgId;
	}

	public interface Callback {
		public void handle(Exception e, String imgId);
	}

	private final ZhiyueApplication application;
	private Callback callback;
	/**
	 * Created once per task and filled in place by loadAppResource; an AsyncTask runs only once,
	 * so a single instance serves the whole run.
	 */
	private final Result result;

	public SplitImgLoader(ZhiyueApplication application) {
		this.result = new Result();
		this.application = application;
	}

	/**
	 * Returns nothing, unlike the other loaders' setters, so it cannot be chained with execute.
	 */
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected Result doInBackground(Void... params) {
		loadAppResource();
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);

		if (callback != null) {
			callback.handle(result.e, result.imgId);
		}
	}

	private void loadAppResource() {
		ZhiyueModel model = application.getZhiyueModel();
		try {
			AppResource appRes = model.loadAppResource(ContentProviderTemplateMethod.ExcuteType.REMOTE, application.getAppId());
			// If one of the four caught exceptions occurs, imgId stays null and e is set. On
			// success, e stays null.
			result.imgId = appRes.getNaviTitleImg();
		} catch (NetworkUnusableException e) {
			result.e = e;
		} catch (IOException e) {
			result.e = e;
		} catch (HttpException e) {
			result.e = e;
		} catch (DataParserException e) {
			result.e = e;
		}
	}
}
