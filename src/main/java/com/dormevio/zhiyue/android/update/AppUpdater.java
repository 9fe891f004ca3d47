/*
 * Downloads a new APK and hands it to the system installer. update writes update.apk inside
 * downloadPath through ZhiyueModel.getStream on the app's AsyncTask pool. onPostExecute then runs
 * on the main thread and either shows a failure toast or starts an ACTION_VIEW intent for the
 * file.
 */
package com.dormevio.zhiyue.android.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Downloads the new apk in the background into downloadPath, then opens the package installer.
 */
public class AppUpdater {
	static final String TAG = "AppUpdater";

	final String apkUrl;
	final String desc;
	final ZhiyueModel zhiyueModel;
	final Context context;

	public AppUpdater(String apkUrl, String desc, ZhiyueModel zhiyueModel, Context context) {
		this.apkUrl = apkUrl;
		this.desc = desc;
		this.zhiyueModel = zhiyueModel;
		// Kept as the application context, which is not an activity, so starting the installer
		// below needs FLAG_ACTIVITY_NEW_TASK.
		this.context = context.getApplicationContext();
	}

	public void update(final String downloadPath) {
		new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				File dir = new File(downloadPath);
				dir.mkdirs();
				File apk = new File(dir, "update.apk");
				try {
					OutputStream out = new FileOutputStream(apk);
					try {
						if (zhiyueModel.getStream(apkUrl, out))
							return apk;
					} finally {
						out.close();
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
				// Reached when getStream returns false or any exception is thrown; the partial
				// file is deleted and null tells onPostExecute the download failed.
				apk.delete();
				return null;
			}

			@Override
			protected void onPostExecute(File apk) {
				if (apk == null) {
					Notice.notice(context, "更新下载失败");
					return;
				}
				Log.d(TAG, "downloaded " + apkUrl + ": " + desc);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}.execute();
	}
}
