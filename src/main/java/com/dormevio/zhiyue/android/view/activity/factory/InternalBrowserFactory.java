/*
 * Launches InternalBrowser with a URL, title and display options carried as Intent extras, and
 * provides the matching readers for the browser side. Every start path uses buildIntent, which may
 * first append an extra query fragment to the URL before storing it.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.InternalBrowser;

public class InternalBrowserFactory {
	private static final String KEY_URL = "url";
	private static final String KEY_TITLE = "title";
	private static final String KEY_SCALE = "scale";
	private static final String KEY_ENABLE_FOOTER = "enable_footer";
	private static final String KEY_COLUMN_ID = "column_id";
	private static final String KEY_ENABLE_COOKIE = "enable_cookie";

	public static String getInputUrl(Intent intent) {
		return intent.getStringExtra(KEY_URL);
	}

	public static String getInputTitle(Intent intent) {
		return intent.getStringExtra(KEY_TITLE);
	}

	public static boolean getInputScale(Intent intent) {
		return intent.getBooleanExtra(KEY_SCALE, false);
	}

	public static boolean getInputEnableCookie(Intent intent) {
		// Cookies default to enabled when the extra is absent, while scale and footer default to
		// off.
		return intent.getBooleanExtra(KEY_ENABLE_COOKIE, true);
	}

	public static boolean getInputEnableFooter(Intent intent) {
		return intent.getBooleanExtra(KEY_ENABLE_FOOTER, false);
	}

	public static String getInputColumnId(Intent intent) {
		return intent.getStringExtra(KEY_COLUMN_ID);
	}

	public static void start(Context context, String title, String url,
			boolean scale, boolean enableNavFooter, String param,
			String columnId, boolean enableCookie) {
		context.startActivity(buildIntent(context, title, url, scale,
				enableNavFooter, param, columnId, enableCookie));
	}

	public static void start(Context context, String title, String url,
			boolean scale, boolean enableNavFooter, String param,
			boolean enableCookie) {
		// Same as the full start but passes no column id, so no column extra is written.
		context.startActivity(buildIntent(context, title, url, scale,
				enableNavFooter, param, null, enableCookie));
	}

	public static void startForResult(Activity activity, String title,
			String url, int requestCode, boolean enableCookie) {
		// This for-result path always turns scaling and the footer off and adds no query parameter
		// or column id.
		activity.startActivityForResult(buildIntent(activity, title, url,
				false, false, null, null, enableCookie), requestCode);
	}

	private static Intent buildIntent(Context context, String title,
			String url, boolean scale, boolean enableFooter, String param,
			String columnId, boolean enableCookie) {
		// Appends param to the query: with a "?" already present it becomes "a?x=1&param",
		// otherwise "a?param". A non-blank param requires a non-null url.
		if (StringUtils.isNotBlank(param)) {
			if (url.contains("?")) {
				url = url + "&" + param;
			} else {
				url = url + "?" + param;
			}
		}
		Intent intent = new Intent(context, InternalBrowser.class);
		intent.putExtra(KEY_URL, url);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_SCALE, scale);
		intent.putExtra(KEY_ENABLE_FOOTER, enableFooter);
		intent.putExtra(KEY_ENABLE_COOKIE, enableCookie);
		// The column id is written only when non-blank, so getInputColumnId returns null for a
		// blank or missing id.
		if (StringUtils.isNotBlank(columnId))
			intent.putExtra(KEY_COLUMN_ID, columnId);
		return intent;
	}
}
