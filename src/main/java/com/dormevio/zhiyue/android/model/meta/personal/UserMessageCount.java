package com.dormevio.zhiyue.android.model.meta.personal;

/**
 * The user's message and comment counts as the server sends them (AppCounts.user); only those two
 * are set.
 */
public class UserMessageCount extends MessageCount {
}
