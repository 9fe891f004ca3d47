/*
 * Front end for clip data. It routes each call by clip id to the matching ClipItemManager kept in
 * a ClipItemManagers registry. The constructor builds one CardMetaBuilder and gives it to the
 * registry, so every clip manager shares that builder. Read calls use get and return null when no
 * manager is registered for the id. Load calls use grab and pass on its manager's result and
 * exceptions.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.exception.GetClipFailedException;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

public class ClipManager {

	final ZhiyueApi api;
	final ArticleManager articleManager;
	ClipItemManagers clipItemManagers;
	CardMetaBuilder cardMetaBuilder;

	public ClipManager(ZhiyueApi api, ArticleManager articleManager,
			ArticleAbstractTransform transform, HtmlParserImpl htmlParserImp,
			int maxWidthPixels) {
		this.api = api;
		this.articleManager = articleManager;
		// The builder receives this manager as well as the article manager, transforms and maximum
		// image width.
		cardMetaBuilder = new CardMetaBuilder(this.articleManager, this, transform, htmlParserImp, maxWidthPixels);
		// Registry of per-clip managers; the number 10 is passed to it as its first argument
		// unchanged.
		clipItemManagers = new ClipItemManagers(10, articleManager, cardMetaBuilder, api);
	}

	/**
	 * Returns the clip last loaded for this id, or null when the registry holds no manager for it.
	 */
	public Clip getClip(String clipId) {
		ClipItemManager clipItemManager = clipItemManagers.get(clipId);
		return clipItemManager == null ? null : clipItemManager.getClip();
	}

	public List<ArticleComment> getArticleComment(String articleId,
			String offset, int sourceFilter) throws DataParserException, HttpException {
		// Creates a new CommentManager on each call; nothing from it is kept here.
		return new CommentManager(api, articleManager).getArticleComment(
				articleId, offset, sourceFilter);
	}

	/**
	 * Drops this clip's manager from the registry, together with its loaded clip and card list.
	 */
	public void invalidData(String clipId) {
		clipItemManagers.remove(clipId);
	}

	/**
	 * Returns the card list already built for the clip, without loading anything.
	 */
	public CardLink getData(String clipId) {
		ClipItemManager clipItemManager = clipItemManagers.get(clipId);
		return clipItemManager == null ? null : clipItemManager.getCardLink();
	}

	public CardLink getNew(String userId, String clipId,
			CardLink.ShowType showType) throws GetClipFailedException,
			HttpException, DataParserException, NetworkUnusableException,
			IOException {
		return clipItemManagers.grab(clipId).getNew(userId, showType);
	}

	public CardLink getNewRemote(String userId, String clipId, CardLink.ShowType showType)
			throws GetClipFailedException, HttpException, DataParserException,
			NetworkUnusableException, IOException {
		return clipItemManagers.grab(clipId).getNewRemote(userId, showType);
	}

	public int getMore(String clipId, CardLink.ShowType showType)
			throws GetClipFailedException, HttpException, DataParserException,
			NetworkUnusableException, IOException {
		return clipItemManagers.grab(clipId).getMore(showType);
	}

}
