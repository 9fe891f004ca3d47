/*
 * Base for settings classes: subclasses read and write typed values by key. Each call fetches the
 * SharedPreferences again so MODE_MULTI_PROCESS can reload it from disk.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写. The file is opened on every access in multi-process mode, so the push
 * process sees what the app process wrote.
 */
public class SharedPreferenceSupport {

	private final Context context;
	private final String prefsName;

	public SharedPreferenceSupport(Context context, String prefsName) {
		this.context = context;
		this.prefsName = prefsName;
	}

	private SharedPreferences prefs() {
		// Reading a key that was stored with another type throws ClassCastException from
		// SharedPreferences.
		return context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
	}

	protected boolean getBoolean(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	protected void setBoolean(String key, boolean value) {
		// commit writes on the calling thread and blocks until the file is saved; the setters
		// ignore its boolean result, while remove returns it.
		prefs().edit().putBoolean(key, value).commit();
	}

	protected String getString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	protected void setString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	protected long getLong(String key, long defValue) {
		return prefs().getLong(key, defValue);
	}

	protected void setLong(String key, long value) {
		prefs().edit().putLong(key, value).commit();
	}

	protected int getInt(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	protected void setInt(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	protected boolean remove(String key) {
		return prefs().edit().remove(key).commit();
	}
}
