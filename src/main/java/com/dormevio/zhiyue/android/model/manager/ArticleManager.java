package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.meta.article.Article;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Keeps the built articles by id, so comments fetched later land on the same Article object that
 * the cards hold. An article is held only as long as something else holds it. One instance is
 * shared by all article and comment managers.
 */
public class ArticleManager {

	/**
	 * Weak values: once an article is collected, get returns null, though its id stays in the map
	 * until put again.
	 */
	final HashMap<String, WeakReference<Article>> articles = new HashMap<String, WeakReference<Article>>();

	// Nothing is loaded here: articles come in through put.
	public ArticleManager(ZhiyueApi api) {
	}

	public synchronized void put(Article article) {
		// A second put with the same id replaces the reference, so later lookups return the newer
		// object.
		articles.put(article.getId(), new WeakReference<Article>(article));
	}

	public synchronized Article get(String articleId) {
		WeakReference<Article> ref = articles.get(articleId);
		return ref == null ? null : ref.get();
	}

	/**
	 * Sets only the local like state (1 liked, -1 disliked, 0 reset); the server is not called.
	 */
	public static void setUserLikedOnly(Article article, int like) {
		// The article must already have a UserStat set.
		article.getUserStat().setLike(like);
	}
}
