/*
 * Clears the app cache in the background while a non-cancelable progress dialog is shown. The
 * image fetcher's cache is cleared first, then the app cache directory is cleaned with a filter
 * that decides each entry. The context must be an Activity, since the background step reads the
 * application from it. On success the "clear_cache" preference summary is reset when the context
 * is one of the two settings screens.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.SettingActivity;
import com.dormevio.zhiyue.android.view.activity.square.AppSquareSettingActivity;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class ClearCacheTask extends AsyncTask<Void, Integer, Boolean> {
	
	private static final String LOG_TAG = ClearCacheTask.class.getName();
	
	private Context context;
	/**
	 * Passed in only for the trace event and not recomputed here.
	 */
	private long cacheSize=0;
	ProgressDialog progressDialog;

	public ClearCacheTask(Context context,long cacheSize) {
		this.context = context;
		this.cacheSize=cacheSize;
		progressDialog = new ProgressDialog(context);
	}

	@Override
	protected void onPreExecute() {
		progressDialog.setMessage(context.getText(R.string.cleaning_cache));
		progressDialog.setCancelable(false);
		progressDialog.setInverseBackgroundForced(false);
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		
		ZhiyueEventTrace.clearCache(context, cacheSize);
		final ZhiyueApplication application = (ZhiyueApplication) ((Activity) context).getApplication();

		SystemManagers systemManager = application.getSystemManager();

		try {
			application.getInternalImageFetcher().clearCacheDirectly();

			FileUtils.cleanDirectory(systemManager.getAppCacheDir(), new FileFilter() {
				
				@Override
				public boolean accept(File pathname) {
					// Top-level files are always deleted, and directories named log, css or
					// .images are kept whole. The appclips directory is kept but emptied of
					// everything except its "list" entry, and any other directory is deleted.
					// Returning true flags an entry for removal.
					boolean needDelete = false;
					if (pathname.isDirectory()) {
						String dirName = pathname.getName();
						if (!dirName.equals(AppSettings.CACHE_USERLOG_DIR) 
								&& !dirName.equals(AppSettings.CACHE_CSS_DIR)
								&& !dirName.equals(AppSettings.CACHE_IMAGE_DIR)) {
							if (dirName.equals(AppSettings.CACHE_APPCLIP_DIR)) {
								try {
									// 除去最底层的文章列表，其余直接删除
									FileUtils.cleanDirectory(pathname, new FileFilter() {
										
										@Override
										public boolean accept(File pathname) {
											if (pathname.getName().equals("list")) {
												return false;
											} else {
												return true;
											}
										}
									});
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else {
								needDelete = true;
							}
						}
					} else {
						needDelete = true;
					}
					return needDelete;
				}
			});
		} catch (Exception e) {
			// Any failure, including a failed image-cache clear before the directory cleanup,
			// returns false, which leaves the preference summary unchanged.
			Log.e(LOG_TAG, e);
			return false;
		}


		return true;
	}

	@Override
	protected void onPostExecute(final Boolean result) {

		if (result) {
			String text = context.getString(R.string.current_cache) + "0.0K";
			if (context instanceof SettingActivity) {
				((SettingActivity) context).findPreference("clear_cache").setSummary(text);
			}
			if (context instanceof AppSquareSettingActivity) {
				((AppSquareSettingActivity) context).findPreference("clear_cache").setSummary(text);
			}
		}

		// The dialog is dismissed whether or not clearing succeeded.
		progressDialog.dismiss();
	}

}
