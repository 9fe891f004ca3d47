/*
 * Builds a one-item preference screen in code: the cache directory's total size is measured once
 * on opening, shown in kilobytes, and handed to ClearCacheTask when the item is tapped.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.ClearCacheTask;
import com.dormevio.zhiyue.android.view.activity.ZhiyuePreferenceActivity;

import java.io.File;

/**
 * 应用广场设置: shows the size of the app cache and clears it (ClearCacheTask, which then shows 0).
 */
public class AppSquareSettingActivity extends ZhiyuePreferenceActivity {

	/**
	 * getPreferenceManager and setPreferenceScreen are deprecated on PreferenceActivity, hence the
	 * suppression.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// cacheSize is captured by the click listener, so the task gets the size measured when the
		// screen opened.
		final long cacheSize = sizeOf(((ZhiyueApplication) getApplication()).getSystemManager().getAppCacheDir());
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		Preference clearCache = new Preference(this);
		clearCache.setKey("clear_cache");
		clearCache.setTitle(R.string.clear_cache);
		// Bytes divided by 1024 with one decimal: 2560 bytes gives 2.5K, and an empty or missing
		// directory gives 0.0K.
		clearCache.setSummary(getString(R.string.current_cache) + String.format("%.1fK", cacheSize / 1024f));
		clearCache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				new ClearCacheTask(AppSquareSettingActivity.this, cacheSize).execute();
				return true;
			}
		});
		screen.addPreference(clearCache);
		setPreferenceScreen(screen);
	}

	/**
	 * Sums file lengths recursively; listFiles returns null for a missing path or a read error,
	 * which then counts as 0.
	 */
	private static long sizeOf(File file) {
		if (file.isFile())
			return file.length();
		long size = 0;
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				size += sizeOf(child);
		return size;
	}
}
