/*
 * Wraps an Article together with a hot count and reads the title, time, image id and jump id from
 * that article on every call, so the row keeps no copy of those values.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

import com.dormevio.zhiyue.android.model.meta.article.Article;

/**
 * A row of the user's liked articles.
 */
public class LikedArticle implements ArticleJumpable {
	final Article article;
	final int hotCount;

	public LikedArticle(Article article, int hotCount) {
		this.article = article;
		this.hotCount = hotCount;
	}

	public String getTitle() {
		return article.getTitle();
	}

	/**
	 * milliseconds
	 */
	public long getCreateTime() {
		return article.getArticleTime();
	}

	public int getHotCount() {
		return hotCount;
	}

	public String getImageId() {
		return article.getImageId();
	}

	public String getJumpingArticleId() {
		return article.getId();
	}
}
