/*
 * Reads the installed versionName and queries the server in one background task, so a failure of
 * either ends in onError. onPostExecute then picks one of the three callback methods, and with no
 * callback set the result is dropped. compare and part treat versions as dot-separated integers.
 */
package com.dormevio.zhiyue.android.update;

import android.content.Context;

import com.dormevio.zhiyue.android.api.model.meta.AppVersion;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Asks the server for the latest version in the background and compares it with the installed
 * versionName, part by part ("1.2.10" is newer than "1.2.9"). The callback runs on the main thread.
 * The update is forced while the installed version is older than the server's forceVersion.
 */
public class VersionChecker {

	public interface Callback {
		void noNewVersion();

		void newVersion(String forceVersion, String url, String newVersion, String newVersionDesc);

		void onError(Exception e);
	}

	final ZhiyueModel zhiyueModel;
	final Context context;
	Callback callback;

	public VersionChecker(ZhiyueModel zhiyueModel, Context context) {
		this.zhiyueModel = zhiyueModel;
		this.context = context;
	}

	public VersionChecker setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	public void check() {
		new AsyncTask<Void, Void, Object>() {
			String installed;

			@Override
			protected Object doInBackground(Void... params) {
				try {
					// installed is set before the network call, so it is filled by the time
					// onPostExecute compares; if this lookup throws, the server is not queried.
					installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
					return zhiyueModel.appVerion();
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (callback == null)
					return;
				if (result instanceof Exception) {
					callback.onError((Exception) result);
					return;
				}
				AppVersion v = (AppVersion) result;
				// A null answer, a blank version, or a server version equal to or below the
				// installed one all mean no new version; "1.2" and "1.2.0" compare equal.
				if (v == null || StringUtils.isBlank(v.getVersion()) || compare(v.getVersion(), installed) <= 0) {
					callback.noNewVersion();
					return;
				}
				boolean force = StringUtils.isNotBlank(v.getForceVersion()) && compare(installed, v.getForceVersion()) < 0;
				// An empty string, not null, marks an update that is not forced.
				callback.newVersion(force ? v.getForceVersion() : "", v.getUrl(), v.getVersion(), v.getDesc());
			}
		}.execute();
	}

	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// Missing or non-numeric parts count as 0, so compare("1.2.10", "1.2.9") returns 10-9
			// = 1, and "1.x" equals "1.0".
			int d = part(x, i) - part(y, i);
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
