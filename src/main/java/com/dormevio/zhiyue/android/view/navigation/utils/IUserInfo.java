package com.dormevio.zhiyue.android.view.navigation.utils;

/**
 * Refreshes the user views after the user changed.
 */
public interface IUserInfo {
    /**
     * No user is passed in; the implementation looks up what it shows.
     */
    void setUserInfo();
}
