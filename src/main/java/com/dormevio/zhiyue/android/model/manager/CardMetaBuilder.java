/*
 * Turns a server page of ArticleBvo items into Articles and then into cards. buildClipAndArticles
 * makes a Clip holding the page's next cursor, then builds the items and the headlines as two
 * lists. buildArticles converts each bvo through ArticleBuilder and registers each built article
 * with the shared ArticleManager, so later updates such as comments reach the same object. A bvo
 * that fails is skipped. buildCardMetaList then wraps each article in its own card, tied to the
 * clip.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds Articles from server pages, registers them with the ArticleManager, and puts them on
 * cards of one atom each.
 */
public class CardMetaBuilder {

	static final String TAG = "CardMetaBuilder";

	final ArticleManager articleManager;
	final ArticleAbstractTransform transform;
	final HtmlParserImpl htmlParserImpl;
	final int maxWidthPixels;

	/**
	 * Holds what one page yields. The lists are returned as they are, not copied.
	 */
	public static class Result {
		final Clip clip;
		final ArrayList<Article> articles;
		final ArrayList<Article> headLines;

		Result(Clip clip, ArrayList<Article> articles, ArrayList<Article> headLines) {
			this.clip = clip;
			this.articles = articles;
			this.headLines = headLines;
		}

		public Clip getClip() {
			return clip;
		}

		public ArrayList<Article> getArticles() {
			return articles;
		}

		public ArrayList<Article> getHeadLines() {
			return headLines;
		}
	}

	public CardMetaBuilder(ArticleManager articleManager, ClipManager clipManager,
			ArticleAbstractTransform transform, HtmlParserImpl htmlParserImpl,
			int maxWidthPixels) {
		this.articleManager = articleManager;
		this.transform = transform;
		this.htmlParserImpl = htmlParserImpl;
		this.maxWidthPixels = maxWidthPixels;
	}

	/**
	 * The clip carries the page's next cursor. Summaries are made only when needSummary is set.
	 */
	public Result buildClipAndArticles(ClipItemPage page, String clipId, boolean needSummary) {
		Clip clip = new Clip();
		clip.setNext(page.getNext());
		Log.d(TAG, "build clip " + clipId + ", next = " + page.getNext());
		// Items are built before headlines, so an article id found in both lists is put twice. The
		// ArticleManager then keeps the headline copy.
		return new Result(clip, buildArticles(page.getItems(), needSummary),
				buildArticles(page.getHeadlines(), needSummary));
	}

	/**
	 * An article that cannot be built is left out and logged.
	 */
	ArrayList<Article> buildArticles(List<ArticleBvo> bvos, boolean needSummary) {
		ArrayList<Article> articles = new ArrayList<Article>();
		// A null list from the server gives an empty list, never null.
		if (bvos == null)
			return articles;
		for (ArticleBvo bvo : bvos) {
			try {
				// Passing a null transform turns summary making off. A null return from
				// ArticleBuilder is dropped without any log.
				Article article = ArticleBuilder.make(bvo, needSummary ? transform : null,
						htmlParserImpl, maxWidthPixels);
				if (article != null) {
					articleManager.put(article);
					articles.add(article);
				}
			} catch (Exception e) {
				// Catching here keeps one bad bvo from losing the rest of the page.
				Log.e(TAG, "article " + bvo.getId() + " not built");
				Log.e(TAG, e);
			}
		}
		return articles;
	}

	public ArrayList<CardMeta> buildCardMetaList(Clip clip, ArrayList<Article> articles) {
		// Every card holds exactly one atom, so the card count equals the article count. clip may
		// be null, as UserFeedManager passes it.
		ArrayList<CardMeta> cards = new ArrayList<CardMeta>(articles.size());
		for (Article article : articles) {
			CardMeta card = new CardMeta(1);
			card.add(new CardMetaAtom(article.getItemId(), article, clip));
			cards.add(card);
		}
		return cards;
	}
}
