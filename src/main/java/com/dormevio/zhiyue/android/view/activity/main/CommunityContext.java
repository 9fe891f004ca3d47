/*
 * Wraps the community activity so a controller can reach its context, its application cast to
 * ZhiyueApplication, and article opening, without holding the activity type itself.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;
import android.content.Context;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.view.navigation.utils.GotoArticleImp;

/**
 * What the community screen offers CommunityAttachedEventController: itself and the way to open an
 * article.
 */
public class CommunityContext {
    private final Activity activity;

    public CommunityContext(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }

    public ZhiyueApplication getApplication() {
        return (ZhiyueApplication) activity.getApplication();
    }

    public void gotoArticle(CardMetaAtom cardMetaAtom) {
        // A new GotoArticleImp is built on each call, bound to the wrapped activity.
        new GotoArticleImp(activity).gotoArticle(cardMetaAtom);
    }
}
