package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

/**
 * Opens the chat room for a user who is logged in; an anonymous user is sent to the login screen
 * with the given request code.
 */
public class ChatVenderCheckCallback implements VenderLoader.AnonymousCheckCallback2 {

	final Activity activity;
	final int requestCode;

	public ChatVenderCheckCallback(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	@Override
	public void onNotAnonymous(Object context) {
		ChattingActivityFactory.start(activity);
		// The transition has to follow the start call to apply to the activity it opened.
		activity.overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_to_middle);
	}

	@Override
	public int getAnonymousRequestCode() {
		return requestCode;
	}
}
