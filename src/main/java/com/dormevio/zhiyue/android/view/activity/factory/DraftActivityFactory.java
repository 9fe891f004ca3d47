package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.activity.draft.DraftActivity;

/**
 * Opens the drafts screen; it takes no extras.
 */
public class DraftActivityFactory {

	public static void start(Context context) {
		// A non-Activity context would need FLAG_ACTIVITY_NEW_TASK, which is not added here.
		context.startActivity(new Intent(context, DraftActivity.class));
	}
}
