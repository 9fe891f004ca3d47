package com.dormevio.zhiyue.android.view.activity.community;

import android.content.Context;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.app.AppShareText;
import com.dormevio.zhiyue.android.view.activity.ShareActivity;

/**
 * Shares the app: reads the server's share text off the UI thread, then opens the share screen
 * with it and the app's QR picture from its build parameters. Without a text the screen opens
 * empty.
 */
public class AppShareMaker {
	final ZhiyueModel zhiyueModel;
	final AppParams appParams;

	public AppShareMaker(ZhiyueModel zhiyueModel, AppParams appParams) {
		this.zhiyueModel = zhiyueModel;
		this.appParams = appParams;
	}

	public void share(final Context context) {
		new AsyncTask<Void, Void, AppShareText>() {
			@Override
			protected AppShareText doInBackground(Void... params) {
				try {
					// Any failure is logged and handled like a missing text.
					return zhiyueModel.queryAppShareText(ExcuteType.LOCAL_FIRST);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(AppShareText shareText) {
				// The share screen opens even without a text; the QR picture is passed either way.
				ShareActivity.startForAppShareResult(context, shareText == null ? null : shareText.getText(),
						appParams.getQr(), null);
			}
		}.execute();
	}
}
