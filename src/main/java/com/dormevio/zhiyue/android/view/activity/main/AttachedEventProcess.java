/*
 * Turns a JSON payload attached to a screen launch into navigation. process first reads it as a
 * push intent. If that fails or the info is blank, the whole string is treated as an article
 * reference. Article pushes load the article detail, build an Article, wrap it in a CardMetaAtom
 * and pass it to gotoArticle. Clip pushes parse the info as a numeric id and call gotoClip, except
 * id 1004, which goes through an anonymous-user check first. Subclasses supply the two navigation
 * targets.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.push.PushIntent;
import com.dormevio.zhiyue.android.model.meta.push.PushTypeEnum;
import com.dormevio.zhiyue.android.service.ArticleInfoLoader;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

public abstract class AttachedEventProcess {
    /**
     * Package-private fields, set once in the constructor and read by the processing methods.
     */
    Activity activity;
    ZhiyueApplication application;
    MetaParser metaParser;
    VenderLoader.AnonymousCheckCallback2 checkCallback2;

    public AttachedEventProcess(MetaParser metaParser, Activity activity, ZhiyueApplication application, VenderLoader.AnonymousCheckCallback2 checkCallback2) {
        this.metaParser = metaParser;
        this.application = application;
        this.activity = activity;
        this.checkCallback2 = checkCallback2;
    }

    /**
     * A parse failure is swallowed and leaves pushIntent null, which selects the fallback. Push
     * types other than article and qmid do nothing. Types are matched by enum ordinal, so
     * reordering PushTypeEnum changes the mapping.
     */
    public void process(String json) {
        PushIntent pushIntent = null;
        try {
            pushIntent = metaParser.toPushIntent(json);
        } catch (DataParserException e) {
        }
        if (pushIntent == null || StringUtils.isBlank(pushIntent.getInfo())) {
            Log.e("MainAttatchedEventController", json);
            processArticle(json);
        } else {
            int type = pushIntent.getType();
            String info = pushIntent.getInfo();
            if (type == PushTypeEnum.article.ordinal()) {
                processArticle(info);
            } else if (type == PushTypeEnum.qmid.ordinal()) {
                processQmid(info);
            }
        }
    }

    /**
     * Non-numeric info such as "abc" ends silently; "42" leads to gotoClip(42).
     */
    private void processQmid(String info) {
        long id = 0;
        try {
            id = Long.parseLong(info);
        } catch (Exception e) {
            return;
        }
        // 1004 is the favourites clip, which needs a non-anonymous user
        if (id == 1004L) {
            // VIP apps skip the check and report a non-anonymous user at once with a null
            // argument; other apps hand the same callback to VenderLoader.checkAnonymous.
            if (application.isVip()) {
                checkCallback2.onNotAnonymous(null);
            } else {
                VenderLoader.checkAnonymous(application.getZhiyueModel(), activity, checkCallback2, null, application.isNav());
            }
        } else {
            gotoClip(id);
        }
    }

    /**
     * A null detail or a parse error ends processing with no navigation and no report.
     */
    private void processArticle(String info) {
        VoArticleDetail voArticleDetail = null;
        try {
            voArticleDetail = (new ArticleInfoLoader(application.getZhiyueModel())).loadArticle(info);
            if (voArticleDetail == null)
                return;
        } catch (DataParserException e) {
            return;
        }
        Article article = null;
        try {
            // Any exception while building is reported to ZhiyueEventTrace with the article id,
            // and processing stops.
            article = ArticleBuilder.make(voArticleDetail, null, application.getHtmlParserImpl(),
                    application.getZhiyueModel().getMaxWidthPixels());
            if (article == null)
                return;
        } catch (Exception e) {
            if (voArticleDetail != null)
                ZhiyueEventTrace.foundArticleMakeException(voArticleDetail.getId(), e);
            return;
        }
        // The card is keyed by the article's item id.
        CardMetaAtom cardMetaAtom = new CardMetaAtom(article.getItemId(), article, null);
        gotoArticle(cardMetaAtom);
    }

    public abstract void gotoArticle(CardMetaAtom cardMetaAtom);

    public abstract void gotoClip(long id);

}
