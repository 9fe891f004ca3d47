/*
 * Holds the paging state of one clip: its Clip, which carries the next cursor, and its CardLink
 * list of built cards. getNew and getNewRemote load the first page, clear the card list and fill
 * it again. getMore fetches the page at the clip's cursor from the server only and appends it. A
 * cursor of "-1" marks the end. Each public loader synchronizes on locker, so loads of one clip
 * never overlap. Every page comes from api.getClip, and cardMetaBuilder turns each page into
 * cards.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.exception.GetClipFailedException;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;

public class ClipItemManager {

	final static String TAG = "ClipItemManager";

	final ZhiyueApi api;
	final String clipId;
	CardLink cardLink;
	Clip clip;
	final ArticleManager articleManager;
	final CardMetaBuilder cardMetaBuilder;

	/**
	 * Lock shared by the three public loaders; plain getters read their fields without it.
	 */
	Object locker = new Object();

	public ClipItemManager(ZhiyueApi api, ArticleManager articleManager,
			CardMetaBuilder cardMetaBuilder, String clipId) {
		super();
		this.api = api;
		this.articleManager = articleManager;
		this.cardMetaBuilder = cardMetaBuilder;
		this.clipId = clipId;
	}

	public String getClipId() {
		return clipId;
	}

	public Clip getClip() {
		return clip;
	}

	public CardLink getCardLink() {
		return cardLink;
	}

	/**
	 * Loads the first page, trying the local cache before the network, and replaces the card list
	 * with it.
	 */
	public CardLink getNew(String userId, CardLink.ShowType showType)
			throws NetworkUnusableException, IOException,
			GetClipFailedException, DataParserException, HttpException {
		synchronized (locker) {
			return getNewImpl(userId, showType, ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
		}
	}
	
	/**
	 * Same as getNew, but the excute type REMOTE is passed to the API.
	 */
	public CardLink getNewRemote(String userId, CardLink.ShowType showType)
			throws NetworkUnusableException, IOException,
			GetClipFailedException, DataParserException, HttpException {
		synchronized (locker) {
			return getNewImpl(userId, showType, ContentProviderTemplateMethod.ExcuteType.REMOTE);
		}
	}

	public int getMore(CardLink.ShowType showType)
			throws NetworkUnusableException, IOException,
			GetClipFailedException, DataParserException, HttpException {
		synchronized (locker) {
			return getMoreImpl(showType);
		}
	}

	/**
	 * Returns -1 when the cursor is "-1"; otherwise returns the number of cards appended from the
	 * fetched page.
	 */
	private int getMoreImpl(CardLink.ShowType showType)
			throws GetClipFailedException, HttpException, DataParserException,
			NetworkUnusableException, IOException {
		String next = null;
		if (clip != null)
			next = clip.getNext();
		if (next.equals("-1"))
			return -1;

		CardMetaBuilder.Result result = reloadClip(null, showType, next,
				ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY);
		// A card list may not exist yet, for example when only getMore has run, so one is created
		// before appending.
		if (cardLink == null)
			cardLink = new CardLink(clipId);
		ArrayList<CardMeta> cardMetaList = cardMetaBuilder.buildCardMetaList(clip,
				result.getArticles());
		cardLink.append(cardMetaList);
		// The card list's cursor copies the clip's cursor, which reloadClip has just advanced.
		cardLink.setNext(clip.getNext());
		return cardMetaList.size();
	}

	private CardLink getNewImpl(String userId, CardLink.ShowType showType,
			ContentProviderTemplateMethod.ExcuteType excuteType)
			throws GetClipFailedException, HttpException, DataParserException,
			NetworkUnusableException, IOException {
		// The fetch happens before the reset, so a failed fetch throws and leaves the existing
		// card list untouched.
		CardMetaBuilder.Result result = reloadClip(userId, showType, null, excuteType);
		resetCardLink();
		Log.d(TAG, "get clip " + clipId);
		// The new first page is placed before the head of the freshly reset list, and its
		// headlines replace the old ones.
		cardLink.addBeforeHead(cardMetaBuilder.buildCardMetaList(clip,
				result.getArticles()));
		cardLink.setHeadLines(result.getHeadLines());
		cardLink.setNext(clip.getNext());
		return cardLink;
	}

	/**
	 * The first page result (next null) becomes the clip, also on a refresh. Later pages only
	 * move its next cursor forward.
	 */
	private CardMetaBuilder.Result reloadClip(String userId, CardLink.ShowType showType,
			String next, ContentProviderTemplateMethod.ExcuteType excuteType) throws NetworkUnusableException, IOException,
			GetClipFailedException, DataParserException, HttpException {
		CardMetaBuilder.Result result = getMoreClip(userId, showType, next,
				excuteType);
		if (clip == null || next == null)
			clip = result.getClip();
		// On a first page this re-sets the clip's own cursor; on later pages only the kept clip's
		// cursor moves forward.
		clip.setNext(result.getClip().getNext());
		return result;
	}

	private CardMetaBuilder.Result getMoreClip(String userId,
			CardLink.ShowType showType, String next, ContentProviderTemplateMethod.ExcuteType excuteType)
			throws GetClipFailedException, HttpException, DataParserException,
			NetworkUnusableException, IOException {
		// The boolean true is passed to the API unchanged.
		ClipItemPage itemPage = api.getClip(userId, map(showType), clipId, next,
				true, excuteType);
		// A null page becomes an exception that names the clip id and the cursor that was asked
		// for.
		if (itemPage == null)
			throw new GetClipFailedException("clipid = " + clipId + ", offset = " + next);
		// The last argument tells the builder whether cards are shown in CARD style.
		return cardMetaBuilder.buildClipAndArticles(
				itemPage, clipId, showType == CardLink.ShowType.CARD);
	}

	/**
	 * GRID and GRID_NO_TITLE both map to GRID, SPTOPIC maps to SPTOPIC, and every other show type
	 * maps to NORMAL.
	 */
	private ClipItemPage.ClipType map(CardLink.ShowType showType) {
		return showType == CardLink.ShowType.GRID
				|| showType == CardLink.ShowType.GRID_NO_TITLE ? ClipItemPage.ClipType.GRID
				: showType == CardLink.ShowType.SPTOPIC ? ClipItemPage.ClipType.SPTOPIC
						: ClipItemPage.ClipType.NORMAL;
	}

	/**
	 * Reuses the existing list by resetting it, so anyone holding a reference to it sees the
	 * refreshed content.
	 */
	private void resetCardLink() {
		if (cardLink == null)
			cardLink = new CardLink(clipId);
		else
			cardLink.reset();
	}

	private void checkCardLink(CardLink link) {
		if (link != null)
			link.check();
	}
}
