package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFeeds;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

/**
 * 用户动态: the feed's cards in one CardLink. Reads take the read lock and every change to
 * cardLink or next takes the write lock.
 */
public class UserFeedManager {
	final ZhiyueApi api;
	final CardMetaBuilder cardMetaBuilder;
	final boolean needSummary;
	/**
	 * Paging cursor; null before the first load, "-1" after the last page.
	 */
	String next;
	CardLink cardLink;
	final ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();

	public UserFeedManager(ZhiyueApi api, ClipManager clipManager, ArticleManager articleManager,
			ArticleAbstractTransform transform, HtmlParserImpl parserImpl, int maxWidthPixels,
			boolean needSummary) {
		this.api = api;
		this.needSummary = needSummary;
		// The articles it builds register with the given ArticleManager, like those of any other
		// builder sharing it.
		this.cardMetaBuilder = new CardMetaBuilder(articleManager, clipManager, transform, parserImpl, maxWidthPixels);
	}

	/**
	 * Sets the feed from the app startup; a feed already loaded is left untouched.
	 */
	public void ifNullThenSetUserFeed(VoUserFeeds feeds) {
		try {
			rwLocker.writeLock().lock();
			// Only when nothing is loaded yet, so a late startup feed cannot overwrite newer
			// cards.
			if (cardLink == null)
				setFeeds(feeds, false);
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	public CardLink getData() {
		try {
			rwLocker.readLock().lock();
			return cardLink;
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	public CardLink getNew() throws DataParserException, HttpException, NetworkUnusableException, IOException {
		// LOCAL_FIRST may answer from the stored first page, while getNewRemote passes REMOTE.
		return getNew(ExcuteType.LOCAL_FIRST);
	}

	public CardLink getNewRemote() throws DataParserException, HttpException, NetworkUnusableException, IOException {
		return getNew(ExcuteType.REMOTE);
	}

	/**
	 * Replaces the cards with the first page. A null response keeps the old cards.
	 */
	private CardLink getNew(ExcuteType type) throws DataParserException, HttpException, NetworkUnusableException, IOException {
		try {
			rwLocker.writeLock().lock();
			VoUserFeeds feeds = api.getUserFeeds(null, type);
			if (feeds != null)
				setFeeds(feeds, false);
			// Returns an empty CardLink, not null, even when the response was null and nothing was
			// loaded before.
			return grabCardLink();
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	/**
	 * Appends the next page and returns the number of added cards; -1 when the cursor is "-1", and
	 * the server is not asked then.
	 */
	public int getMore() throws DataParserException, HttpException, NetworkUnusableException, IOException {
		try {
			rwLocker.writeLock().lock();
			// Only "-1" stops here. A null cursor before any load still makes a request with a
			// null offset.
			if ("-1".equals(next))
				return -1;
			VoUserFeeds feeds = api.getUserFeeds(next, ExcuteType.REMOTE_ONLY);
			// A null response adds nothing and keeps the cursor.
			return feeds == null ? 0 : setFeeds(feeds, true);
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	private CardLink grabCardLink() {
		// Made lazily so getNew can return a link even when nothing has loaded.
		if (cardLink == null)
			cardLink = new CardLink("user-feed");
		return cardLink;
	}

	/**
	 * With tail the page is appended; otherwise the cards are replaced. Returns the number of cards
	 * of the page.
	 */
	private int setFeeds(VoUserFeeds feeds, boolean tail) {
		ArrayList<CardMeta> cards = cardMetaBuilder.buildCardMetaList(null,
				cardMetaBuilder.buildArticles(feeds.getItems(), needSummary));
		// The cursor is kept both here and on the link, so getMore and the views agree.
		next = feeds.getNext();
		grabCardLink().setNext(next);
		if (tail) {
			cardLink.append(cards);
		} else {
			// reset followed by addBeforeHead leaves only the new page.
			cardLink.reset();
			cardLink.addBeforeHead(cards);
		}
		cardLink.check();
		return cards.size();
	}
}
