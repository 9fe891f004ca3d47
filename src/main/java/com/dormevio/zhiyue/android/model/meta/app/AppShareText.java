package com.dormevio.zhiyue.android.model.meta.app;

/**
 * The app's share text as the server sends it; no field is read in the app yet.
 */
public class AppShareText {
}
