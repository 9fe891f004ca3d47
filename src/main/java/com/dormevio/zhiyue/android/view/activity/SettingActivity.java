/*
 * Builds the settings screen from R.xml.setting and wires each preference by its key. The push,
 * font size and auto-share entries are loaded when the screen is created (auto share from
 * application.autoShare, the others from UserSettings). Their change listeners write the new value
 * to UserSettings and return true, so the preference accepts it too. The cache entry shows the
 * size of the app cache directory in K and passes the current size to ClearCacheTask. The other
 * entries start the update check, share the app, send feedback in the background, or open the
 * cover list.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.AppSettings;
import com.dormevio.zhiyue.android.utils.ClearCacheTask;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.view.update.UpdateController;

import java.io.File;

/**
 * 设置: push notices, article font size and auto-share of likes (kept in UserSettings), clearing the
 * cache, checking for a new version, sharing the app, sending feedback and the past covers.
 */
public class SettingActivity extends ZhiyuePreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		final UserSettings userSettings = application.getUserSettings();

		CheckBoxPreference notification = (CheckBoxPreference) findPreference("receive_notification");
		notification.setChecked(userSettings.isReceiveNotification());
		notification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				userSettings.setReceiveNotification((Boolean) newValue);
				return true;
			}
		});

		final ListPreference fontSize = (ListPreference) findPreference("article_font_size");
		fontSize.setValue(userSettings.getArticleFontSize());
		// The summary shows the label of the stored value rather than the raw value.
		fontSize.setSummary(fontSize.getEntry());
		fontSize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				userSettings.setArticleFontSize((String) newValue);
				// The preference stores newValue only after this listener returns true, so the
				// label is looked up by newValue's index instead of being read from the
				// preference.
				fontSize.setSummary(fontSize.getEntries()[fontSize.findIndexOfValue((String) newValue)]);
				return true;
			}
		});

		CheckBoxPreference autoShare = (CheckBoxPreference) findPreference("auto_share");
		// The initial state comes from application.autoShare(), while a change is written to
		// UserSettings through setAutoShareLike.
		autoShare.setChecked(application.autoShare());
		autoShare.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				userSettings.setAutoShareLike((Boolean) newValue);
				return true;
			}
		});

		final File cacheDir = application.getSystemManager().getAppCacheDir();
		Preference clearCache = findPreference("clear_cache");
		// The byte count is divided by 1024.0 before StringUtils.parseFloat formats it; for
		// example, 2,560,000 bytes give 2500.0, and then "K" is appended.
		clearCache.setSummary(getString(R.string.current_cache) + StringUtils.parseFloat(size(cacheDir) / 1024.0) + "K");
		clearCache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The size is measured again at click time, so files written since the screen
				// opened are counted; the summary itself is not updated here.
				new ClearCacheTask(SettingActivity.this, size(cacheDir)).execute();
				return true;
			}
		});

		findPreference("check_update").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The same place as the automatic check (AppContext.checkNewVersion).
				String downloadPath = new File(Environment.getExternalStorageDirectory(), getPackageName()
						+ File.separator + application.getAppId() + File.separator + AppSettings.CACHE_DOWNLOAD_DIR)
						.getAbsolutePath();
				// The download path is external storage, then the package name, then the app id,
				// then AppSettings.CACHE_DOWNLOAD_DIR.
				new UpdateController(application, SettingActivity.this, downloadPath).execute(userSettings, true);
				return true;
			}
		});

		findPreference("share_app").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				application.getAppShareMaker().share(SettingActivity.this);
				return true;
			}
		});

		// The feedback text arrives as the preference's new value, so a change listener is used to
		// send it.
		findPreference("feedback").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, final Object newValue) {
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						try {
							// Any exception counts as a failed send, and the notice shows the
							// failure message.
							return application.getZhiyueModel().feedback((String) newValue);
						} catch (Exception e) {
							e.printStackTrace();
							return false;
						}
					}

					@Override
					protected void onPostExecute(Boolean success) {
						Notice.notice(SettingActivity.this, success ? "反馈成功" : "反馈失败");
					}
				}.execute();
				// Returning false rejects the change, so the typed feedback is never stored as the
				// preference's value.
				return false;
			}
		});

		findPreference("cover_list").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(SettingActivity.this, CoverListActivity.class));
				return true;
			}
		});
	}

	/**
	 * Bytes of a file, or of everything under a directory.
	 */
	private static long size(File file) {
		// A plain file keeps its own length. For a directory, listFiles is non-null and the total
		// is replaced by the sum over its children: files of 100 and 300 bytes give 400, and an
		// empty directory gives 0.
		long size = file.length();
		File[] children = file.listFiles();
		if (children != null) {
			size = 0;
			for (File child : children)
				size += size(child);
		}
		return size;
	}
}
