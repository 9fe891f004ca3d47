package com.dormevio.zhiyue.android.model.meta.personal;

/**
 * A row that opens an article.
 */
public interface ArticleJumpable {
	/**
	 * The id of the article this row opens.
	 */
	String getJumpingArticleId();
}
