package com.dormevio.zhiyue.android.view.activity.article;

import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

/**
 * Only holds the GotoArticle callback type; it has no state of its own.
 */
public class ArticleActivityFrame {

	/**
	 * Opens the article screen for an atom.
	 */
	public interface GotoArticle {
		void gotoArticle(CardMetaAtom cardMetaAtom);
	}
}
