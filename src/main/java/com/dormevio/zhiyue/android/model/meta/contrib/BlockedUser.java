package com.dormevio.zhiyue.android.model.meta.contrib;

/**
 * A user the current user blocked in the community; no field is read in the app yet.
 */
public class BlockedUser {
}
