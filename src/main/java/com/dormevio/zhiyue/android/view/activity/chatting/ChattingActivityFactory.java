/*
 * Starts the chat room activity from any context, with no extras.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.content.Intent;

public class ChattingActivityFactory {

	public static void start(Context context) {
		context.startActivity(new Intent(context, ChattingActivity.class));
	}
}
