package com.dormevio.zhiyue.android.model.meta.card;

import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleNote;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;

/**
 * One article of a card; clip is the clip it was listed in, null outside a clip.
 */
public class CardMetaAtom {
	/**
	 * getAtom(String) in CardLink finds an atom by this id.
	 */
	final String itemId;
	final Article article;
	final Clip clip;

	public CardMetaAtom(String itemId, Article article, Clip clip) {
		this.itemId = itemId;
		this.article = article;
		this.clip = clip;
	}

	public Article getArticle() {
		return article;
	}

	/**
	 * Reads through to the article each time, so a note set later is seen.
	 */
	public ArticleNote getNote() {
		return article.getNote();
	}

	/**
	 * The comment count of the article, 0 when it has no stat.
	 */
	public int getHotCount() {
		// This is the count of comments, not of views or likes.
		return article.getStat() == null ? 0 : article.getStat().getCommentCount();
	}
}
