/*
 * Performs the one-time action carried by MainMeta when the main frame opens, in priority order:
 * article jump, draft jump, then cover. Jumps are posted to run 200 ms later. After a jump, the
 * draft, article JSON and cover meta are cleared and MAIN_META is rewritten in the launching
 * intent, so readMeta does not replay them when no saved bundle exists. Article jumps go through
 * AttachedEventProcess, with clips routed to ClipNavigator and articles to the supplied
 * GotoArticle.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;
import android.os.Handler;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.cover.CoverViewController;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.navigation.ClipNavigator;

public class MainAttatchedEventController {
    private final Activity activity;
    MetaParser metaParser;
    private final MainMeta metaData;
    private final ArticleActivityFrame.GotoArticle gotoArticle;
    ClipNavigator clipNavigator;
    /**
     * While null, isCoverShowing reports false and dismissCover does nothing.
     */
    private CoverViewController coverViewController;
    VenderLoader.AnonymousCheckCallback2 checkCallback2;

    public MainAttatchedEventController(MainMeta metaData, Activity activity, ArticleActivityFrame.GotoArticle gotoArticle,
                                        ClipNavigator clipNavigator, VenderLoader.AnonymousCheckCallback2 checkCallback2) {
        this.metaData = metaData;
        this.metaParser = new MetaParser(new JsonParser());
        this.activity = activity;
        this.gotoArticle = gotoArticle;
        this.clipNavigator = clipNavigator;
        this.checkCallback2 = checkCallback2;
    }

    public boolean isCoverShowing() {
        return coverViewController != null && coverViewController.isShowing();
    }

    public void dismissCover() {
        if (coverViewController != null)
            coverViewController.dismiss();
    }

    /**
     * The cover is considered only when neither jump was scheduled.
     */
    public void tryJump() {
        if (!tryJumpToArticle() && !tryJumpToDraft())
            tryShowCover();
    }

    /**
     * Unlike the community version, metaData is not null-checked here; the jump methods reach this
     * only after confirming it is non-null. Returns early without touching the intent when all
     * three fields are already empty.
     */
    protected void removeJumpData() {
        if (StringUtils.isBlank(metaData.getDraft()) && StringUtils.isBlank(metaData.getArticleJson())
                && metaData.getCoverMeta() == null)
            return;

        metaData.setDraft(null);
        metaData.setArticleJson(null);
        metaData.setCoverMeta(null);
        try {
            activity.getIntent().putExtra(MainActivityFactory.MAIN_META, JsonWriter.writeValue(metaData));
        } catch (JsonFormaterException e) {
        }
    }

    private boolean tryJumpToDraft() {
        if (metaData == null || StringUtils.isBlank(metaData.getDraft()))
            return false;
        // new Handler() needs a Looper on the calling thread; true is returned before the delayed
        // work runs.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                DraftActivityFactory.start(activity);
                removeJumpData();
            }
        }, 200);
        return true;
    }

    private boolean tryJumpToArticle() {
        if (metaData == null || StringUtils.isBlank(metaData.getArticleJson()))
            return false;

        final ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                (new AttachedEventProcess(metaParser, activity, application, checkCallback2) {

                    @Override
                    public void gotoClip(long id) {
                        // Clip ids from qmid pushes go to the navigator with a false flag.
                        clipNavigator.gotoClip(id, false);
                    }

                    @Override
                    public void gotoArticle(CardMetaAtom cardMetaAtom) {
                        // Qualified with the outer this because the anonymous class's own
                        // gotoArticle would otherwise shadow the field.
                        MainAttatchedEventController.this.gotoArticle.gotoArticle(cardMetaAtom);
                    }
                }).process(metaData.getArticleJson());
                removeJumpData();
            }
        }, 200);
        return true;
    }

    /**
     * Currently always returns false and shows nothing; it calls getCoverMeta but discards the
     * result. A null metaData shows nothing.
     */
    private boolean tryShowCover() {
        if (metaData == null || !StringUtils.isBlank(metaData.getArticleJson()) || !StringUtils.isBlank(metaData.getDraft()))
            return false;

        ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
        if (!application.needCover())
            return false;
        metaData.getCoverMeta();
        return false;
    }
}
