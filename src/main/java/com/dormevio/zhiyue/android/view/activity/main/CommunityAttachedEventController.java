/*
 * Performs the one-time jump that CommunityMeta carries when the community screen opens. An
 * article jump takes priority over a draft jump. Each jump is posted to run 200 ms later.
 * Afterwards the draft and article fields are cleared and the COMMUNITY_META intent extra is
 * rewritten, so rebuilding the screen from the same intent does not repeat the jump. Article jumps
 * reuse AttachedEventProcess, with clip navigation doing nothing.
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
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

public class CommunityAttachedEventController {
    private final CommunityContext context;
    MetaParser metaParser;
    private final CommunityMeta communityMeta;
    VenderLoader.AnonymousCheckCallback2 checkCallback2;

    public CommunityAttachedEventController(CommunityMeta metaData, CommunityContext context, VenderLoader.AnonymousCheckCallback2 checkCallback2) {
        this.communityMeta = metaData;
        this.metaParser = new MetaParser(new JsonParser());
        this.context = context;
        this.checkCallback2 = checkCallback2;
    }

    /**
     * The draft jump is tried only when no article jump was scheduled.
     */
    public void tryJump() {
        if (!tryJumpToArticle())
            tryJumpToDraft();
    }

    /**
     * Returns early, leaving the intent untouched, when there is nothing to clear.
     * context.getContext() must return an Activity for the cast below. If serialization throws,
     * the old extra stays in the intent.
     */
    protected void removeJumpData() {
        if (communityMeta == null)
            return;
        if (StringUtils.isBlank(communityMeta.getDraft()) && StringUtils.isBlank(communityMeta.getArticleJson()))
            return;
        communityMeta.setDraft(null);
        communityMeta.setArticleJson(null);
        String metaStr;
        try {
            metaStr = JsonWriter.writeValue(communityMeta);
            Activity activity = (Activity) context.getContext();
            activity.getIntent().putExtra(CommunityActivityFactory.COMMUNITY_META, metaStr);
        } catch (JsonFormaterException e) {
        }
    }

    private boolean tryJumpToDraft() {
        if (communityMeta == null || StringUtils.isBlank(communityMeta.getDraft()))
            return false;
        // new Handler() binds to the calling thread's Looper, so this must run on a Looper thread
        // such as the main thread. The method returns true before the delayed work runs.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                DraftActivityFactory.start(context.getContext());
                removeJumpData();
            }
        }, 200);
        return true;
    }

    private boolean tryJumpToArticle() {
        if (communityMeta == null || StringUtils.isBlank(communityMeta.getArticleJson()))
            return false;

        final ZhiyueApplication application = context.getApplication();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                (new AttachedEventProcess(metaParser, (Activity) context.getContext(), application, checkCallback2) {

                    @Override
                    public void gotoClip(long id) {
                    }

                    @Override
                    public void gotoArticle(CardMetaAtom cardMetaAtom) {
                        context.gotoArticle(cardMetaAtom);
                    }
                }).process(communityMeta.getArticleJson());
                // Cleared after process returns, whether or not navigation happened.
                removeJumpData();
            }
        }, 200);
        return true;
    }
}
