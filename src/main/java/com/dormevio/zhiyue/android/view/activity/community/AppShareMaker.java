package com.dormevio.zhiyue.android.view.activity.community;

/**
 * The app-share helper the application holds (ZhiyueApplication.getAppShareMaker); nothing in the
 * app asks it for anything yet.
 */
public class AppShareMaker {
}
