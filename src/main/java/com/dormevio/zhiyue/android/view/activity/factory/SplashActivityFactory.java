package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.activity.SplashActivity;

/**
 * Builds and reads the intent that opens the app through the splash screen with a jump to an
 * article (push JSON or article JSON) or to the drafts; the notifications start it this way.
 */
public class SplashActivityFactory {
	private static final String KEY_ARTICLE_JSON = "articleJson";
	private static final String KEY_DRAFT = "draft";

	/** Either value may be null; a blank value means no jump. */
	public static Intent buildIntent(Context context, String articleJson, String draft) {
		Intent intent = new Intent(context, SplashActivity.class);
		// Putting a null String still adds the key. getStringExtra returns null for it, just as
		// for a missing key.
		intent.putExtra(KEY_ARTICLE_JSON, articleJson);
		intent.putExtra(KEY_DRAFT, draft);
		return intent;
	}

	public static String getArticleJson(Intent intent) {
		return intent.getStringExtra(KEY_ARTICLE_JSON);
	}

	/**
	 * Null when no draft jump was given. A blank value must be checked by the reader.
	 */
	public static String getDraft(Intent intent) {
		return intent.getStringExtra(KEY_DRAFT);
	}
}
