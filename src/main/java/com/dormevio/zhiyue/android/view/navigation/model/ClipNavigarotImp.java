/*
 * Looks up a clip by id in the application's loaded clip list and hands the result to the menu
 * action, so callers need only pass an id.
 */
package com.dormevio.zhiyue.android.view.navigation.model;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.view.navigation.ClipNavigator;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;

public class ClipNavigarotImp implements ClipNavigator {

    private final ZhiyueApplication application;
    private final MenuAction menuAction;

    public ClipNavigarotImp(ZhiyueApplication application, MenuAction menuAction) {
        this.application = application;
        this.menuAction = menuAction;
    }

    @Override
    public void gotoClip(long clipId, boolean isRemote) {
        ClipMetaList clips = application.getZhiyueModel().getAppClips();
        // When the application has no clip list, the clip is null and is still passed on to
        // gotoClip together with the remote flag.
        ClipMeta clip = clips == null ? null : clips.getClip(clipId);
        menuAction.gotoClip(clip, isRemote);
    }

}
