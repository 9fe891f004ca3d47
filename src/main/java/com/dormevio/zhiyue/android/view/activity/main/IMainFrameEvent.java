/*
 * Abstract contract for a main-frame content controller: refresh, load, load more, react to
 * article state changes and tear down, plus article navigation inherited from GotoArticle.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;

public abstract class IMainFrameEvent implements ArticleActivityFrame.GotoArticle {
    public abstract void refresh(boolean isRemote);

    public abstract void load(boolean sameShowType, boolean isRemote);

    public abstract void loadMore();

    public abstract void onArticleStatChanged();

    public abstract void destroy(boolean sameShowType);
}
