/*
 * Carries the article-page stylesheet text that CssProvider.queryCssFile saves as article.css.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class VoCss {

	// 文章页的样式表
	private String article;

	public String getArticle() {
		return article;
	}

	public void setArticle(String article) {
		this.article = article;
	}
}
