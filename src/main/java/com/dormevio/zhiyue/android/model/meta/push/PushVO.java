package com.dormevio.zhiyue.android.model.meta.push;

/**
 * A push message from the server; no field is read in the app yet.
 */
public class PushVO {
}
