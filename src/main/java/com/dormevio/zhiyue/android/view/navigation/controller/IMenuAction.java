/*
 * Navigation targets that a menu item click can open. Each method receives the clicked view, and
 * several take an isRemote flag.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.view.View;

public interface IMenuAction {

    void gotoLogin(View v);

    /**
     * isRemote asks the target screen to load its content from the server.
     */
    void gotoContriblist(View v, boolean isRemote);

    void gotoClip(View v, boolean isRemote);

    void gotoMyLike(View v, boolean isRemote);

    void gotoDraft(View v);

    void gotoPublish(View v);

    void gotoTougao(View v);

    void gotoSearch(View v);

    void gotoSetting(View v);

    void gotoCoverList(View v);

    void gotoShowVipInfo(View v);

    void gotoBindVip(View v);

    void gotoUserFeed(View v, boolean isRemote);

    void gotoChatting(View v);

}
