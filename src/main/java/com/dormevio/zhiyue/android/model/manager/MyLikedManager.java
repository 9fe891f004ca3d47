/*
 * Caches the current user's liked articles as one CardLink under the fixed id "my_liked_clip_id".
 * Pages are loaded through ZhiyueApi.getUserLiked and turned into card metas with a
 * CardMetaBuilder. myLikedNext is the paging cursor shared by every path: getNew clears it and
 * rebuilds the list from the head, getMore reads it to append the next page, and likeArticle uses
 * it to choose between a full reload and a local insert. The public read and write paths go
 * through a read-write lock, so the list and the cursor change together.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class MyLikedManager {
    final ZhiyueApi api;
    final ArticleManager articleManager;
    final ClipManager clipManager;
    CardMetaBuilder cardMetaBuilder;
    /**
     * Paging cursor taken from the last non-empty page. Null means no page has been loaded since
     * the last reset, and "-1" means the end was reached.
     */
    String myLikedNext;
    /**
     * Created lazily by grabCardLink, so getData returns null until some load or edit has run.
     */
    CardLink cardLink;
    boolean needSummary;
    ReentrantReadWriteLock rwLocker;

    public MyLikedManager(ZhiyueApi api, ClipManager clipManager, ArticleManager articleManager, ArticleAbstractTransform transform, HtmlParserImpl parserImpl, int maxWidthPixels, boolean needSummary) {
        this.rwLocker = new ReentrantReadWriteLock();
        this.cardLink = null;
        this.myLikedNext = null;
        this.api = api;
        this.clipManager = clipManager;
        this.articleManager = articleManager;
        this.needSummary = needSummary;
        this.cardMetaBuilder = new CardMetaBuilder(this.articleManager, clipManager, transform, parserImpl, maxWidthPixels);
    }

    private CardLink grabCardLink() {
        if (this.cardLink == null) {
            this.cardLink = new CardLink("my_liked_clip_id");
        }
        return this.cardLink;
    }

    public CardLink getData() {
        try {
            this.rwLocker.readLock().lock();
            return this.cardLink;
        } finally {
            this.rwLocker.readLock().unlock();
        }
    }

    public CardLink getNew(String userId) throws DataParserException, HttpException, NetworkUnusableException, IOException {
        return this.getNew(userId, ExcuteType.LOCAL_FIRST);
    }

    public CardLink getNewRemote(String userId) throws DataParserException, HttpException, NetworkUnusableException, IOException {
        return this.getNew(userId, ExcuteType.REMOTE);
    }

    /**
     * Clearing the cursor first makes getMoreMyLiked fetch the first page and, with tail false,
     * replace the whole list.
     */
    public CardLink getNew(String userId, ExcuteType type) throws DataParserException, HttpException, NetworkUnusableException, IOException {
        try {
            this.rwLocker.writeLock().lock();
            this.myLikedNext = null;
            return this.getMoreMyLiked(userId, false, type);
        } finally {
            this.rwLocker.writeLock().unlock();
        }
    }

    public int getMore() throws DataParserException, HttpException, NetworkUnusableException, IOException {
        try {
            this.rwLocker.writeLock().lock();
            // "-1" marks that no more pages are available
            if (this.myLikedNext != null && this.myLikedNext.equals("-1")) {
                return -1;
            }
            // The result is the growth in card count: 20 cards before and 30 after gives 10. A
            // page with no articles leaves the link unchanged and gives 0.
            int oldSize = this.grabCardLink().size();
            // No user id is passed here; the request relies on the cursor kept from the previous
            // load.
            CardLink newLink = this.getMoreMyLiked(null, true, ExcuteType.REMOTE_ONLY);
            int newSize = newLink.size();
            return newSize - oldSize;
        } finally {
            this.rwLocker.writeLock().unlock();
        }

    }

    public void likeArticle(String userId, Article article) throws HttpException, DataParserException, NetworkUnusableException, IOException {
        // With no cursor yet, the list is reloaded from the server instead of patched, and the
        // article argument is not used on this path.
        if (this.myLikedNext == null) {
            this.getNew(userId);
        } else {
            try {
                this.rwLocker.writeLock().lock();
                if (article != null) {
                    CardMetaAtom old = this.grabCardLink().getAtom(article.getItemId());
                    // An article already in the link is not added twice; a new one goes at the
                    // head as a single-atom CardMeta.
                    if (old == null) {
                        CardMeta meta = new CardMeta(1);
                        meta.add(new CardMetaAtom(article.getItemId(), article, null));
                        this.grabCardLink().addBeforeHead(meta);
                    }
                }
            } finally {
                this.rwLocker.writeLock().unlock();
            }
        }
    }

    public void cancelLikeArticle(String articleID) {
        try {
            this.rwLocker.writeLock().lock();
            this.checkCardLink();
            // Only removes when the link holds atoms. grabCardLink creates an empty link here if
            // none existed yet.
            if (this.grabCardLink().atomSize() > 0) {
                this.grabCardLink().removeAtom(articleID);
            }
            this.checkCardLink();
        } finally {
            this.rwLocker.writeLock().unlock();
        }
    }

    public List<ArticleComment> getArticleComment(String articleId, String lastId) throws DataParserException, HttpException {
        // A new CommentManager is built on every call, and no lock is taken because no field of
        // this manager is read or written.
        return new CommentManager(this.api, this.articleManager).getArticleComment(articleId, lastId, 0);
    }

    private CardLink getMoreMyLiked(String userId, boolean tail, ExcuteType type) throws HttpException, DataParserException, NetworkUnusableException, IOException {
        this.checkCardLink();
        ClipItemPage clipPage = this.api.getUserLiked(userId, this.myLikedNext, type);
        if (clipPage != null) {
            CardMetaBuilder.Result r = this.cardMetaBuilder.buildClipAndArticles(clipPage, "my_liked_clip_id", this.needSummary);
            ArrayList<Article> articles = r.getArticles();
            // The cursor advances only when the page yields articles, so an empty page keeps the
            // old cursor and adds nothing.
            if (articles != null && articles.size() > 0) {
                this.myLikedNext = clipPage.getNext();
                this.grabCardLink().setNext(this.myLikedNext);
                ArrayList<CardMeta> cardMetaList = this.cardMetaBuilder.buildCardMetaList(null, articles);
                if (tail) {
                    this.grabCardLink().append(cardMetaList);
                } else {
                    // A head load clears the existing cards before inserting, so items from
                    // earlier loads do not linger.
                    this.grabCardLink().reset();
                    this.grabCardLink().addBeforeHead(cardMetaList);
                }
            }
            // Headlines are replaced on every head load, even when the page had no articles, but
            // never while appending.
            if (!tail) {
                this.grabCardLink().setHeadLines(r.getHeadLines());
            }
        }
        this.checkCardLink();
        return this.grabCardLink();
    }

    /**
     * Called before and after each change to the link; when no link exists yet it is skipped
     * rather than created.
     */
    private void checkCardLink() {
        if (this.cardLink != null) {
            this.cardLink.check();
        }
    }
}
