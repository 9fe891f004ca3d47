/*
 * Implements the article frame's GotoArticle callback by starting the article screen through
 * ArticleActivityFactory, turning the card's article fields into the flags that call takes.
 */
package com.dormevio.zhiyue.android.view.navigation.utils;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;

/**
 * Opens the article screen with the article's own like, share, link, comment and action settings.
 */
public class GotoArticleImp implements ArticleActivityFrame.GotoArticle {

    private final Activity activity;

    public GotoArticleImp(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void gotoArticle(CardMetaAtom cardMetaAtom) {
        // The cast requires the activity to belong to a ZhiyueApplication.
        ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
        Article article = cardMetaAtom.getArticle();
        // The integer fields are tested differently: like, link and comment need exactly 1, while
        // share is on for any non-zero value; the channel name and ad flag come from the
        // application, not the article.
        ArticleActivityFactory.start(activity, application.getAppChName(), cardMetaAtom, article.getLikeAble() == 1,
                article.getShare() != 0, article.getHref() == 1, article.getCmtAble() == 1, application.showAd(),
                article.getAction());
    }
}
