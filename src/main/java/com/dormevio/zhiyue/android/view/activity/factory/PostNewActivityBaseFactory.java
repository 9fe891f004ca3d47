package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

/**
 * Opens the community post editor on a saved draft, carried as its JSON; the editor reads it back
 * with getDraft.
 */
public class PostNewActivityBaseFactory {
	/**
	 * Shared with SplashActivityFactory's draft extra by name only; the two intents go to
	 * different activities.
	 */
	private static final String KEY_DRAFT = "draft";

	public static void start(Context context, PostDraft draft) throws JsonFormaterException {
		// The editor class is chosen by the application, so the application context must be a
		// ZhiyueApplication.
		Intent intent = new Intent(context, ((ZhiyueApplication) context.getApplicationContext()).getPostNewActivity());
		// A draft that JsonWriter cannot write throws here, before anything is started.
		intent.putExtra(KEY_DRAFT, JsonWriter.writeValue(draft));
		context.startActivity(intent);
	}

	public static String getDraft(Intent intent) {
		return intent.getStringExtra(KEY_DRAFT);
	}
}
