/*
 * Gives app code one place for Android system services, screen measures and the per-app-id cache
 * and gallery directories. Each directory getter builds a File path and passes it through dir, so
 * the directory is made before the caller gets it. The image and audio getters call
 * getAppCacheDir, so using them also creates that parent. The static helpers need only a Context
 * and read no instance state.
 */
package com.dormevio.zhiyue.android.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.dormevio.zhiyue.android.utils.AppSettings;
import com.dormevio.zhiyue.android.utils.UserSettings;

import java.io.File;

/**
 * 系统服务与应用目录. The cache root is <cache dir>/<appId>, so every app id keeps its own
 * cache; directories are created on access.
 */
public class SystemManagers {

	private final Context context;
	private final String appId;
	private final UserSettings userSettings;

	public SystemManagers(Context context, String appId, UserSettings userSettings) {
		this.context = context;
		this.appId = appId;
		this.userSettings = userSettings;
	}

	/**
	 * Creates f with any missing parents when it is absent; f is returned in either case.
	 */
	private static File dir(File f) {
		if (!f.exists())
			f.mkdirs();
		return f;
	}

	public File getAppCacheDir() {
		return dir(new File(context.getCacheDir(), appId));
	}

	public File getAppImageDir() {
		return dir(new File(getAppCacheDir(), AppSettings.CACHE_IMAGE_DIR));
	}

	public File getAppAudioDir() {
		return dir(new File(getAppCacheDir(), AppSettings.CACHE_AUDIO_DIR));
	}

	/**
	 * On public external storage, because the camera app writes its picture there.
	 */
	public File getAppGalleryDir() {
		// The path is <external storage>/<package name>/<appId>/<gallery dir name>, joined with
		// File.separator.
		return dir(new File(Environment.getExternalStorageDirectory(), context.getPackageName()
				+ File.separator + appId + File.separator + AppSettings.CONTRIB_GALLERY_DIR));
	}

	public LocationManager getLocationManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public Context getContext() {
		return context;
	}

	public UserSettings getUserSettings() {
		return userSettings;
	}

	public DisplayMetrics getDisplayMetrics() {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * The screen height without the 25dp status bar.
	 */
	public int getUserFrameHeight() {
		DisplayMetrics dm = getDisplayMetrics();
		// 25dp becomes pixels with rounding: at density 2.0, 25*2+0.5 = 50.5 truncates to 50, so a
		// 1920px-high screen gives 1870.
		return dm.heightPixels - (int) (25 * dm.density + 0.5f);
	}

	public boolean netWorkable() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// With no active network getActiveNetworkInfo gives null, which counts as not workable.
		return info != null && info.isConnected();
	}

	public static boolean intentCanBeHandled(Context context, Intent intent) {
		// True when at least one activity matches the intent under MATCH_DEFAULT_ONLY, that is,
		// with the default category.
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public static int getDimensionPixelSize(Context context, int resId) {
		return context.getResources().getDimensionPixelSize(resId);
	}

	/**
	 * The SDK level of the system.
	 */
	public static int getVerCode(Context context) {
		return Build.VERSION.SDK_INT;
	}

	public static int getTextHeight(String text, float textSizePx, int color) {
		Paint paint = new Paint();
		paint.setTextSize(textSizePx);
		paint.setColor(color);
		Rect bounds = new Rect();
		// Measures the tight bounds of the glyphs drawn, so "a" and "Ag" at the same size give
		// different heights; the color does not change the size.
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.height();
	}
}
