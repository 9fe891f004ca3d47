package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;

import java.util.List;

import org.apache.http.HttpException;

/**
 * Loads one page of an article's comments. A first page (no offset) is also set on the cached
 * article, so the article screen finds it already loaded.
 */
public class CommentManager {

	final ZhiyueApi api;
	final ArticleManager articleManager;

	public CommentManager(ZhiyueApi api, ArticleManager articleManager) {
		this.api = api;
		this.articleManager = articleManager;
	}

	/**
	 * Returns null when the server gives no response.
	 */
	public List<ArticleComment> getArticleComment(String articleId,
			String offset, int sourceFilter) throws DataParserException, HttpException {
		List<CommentBvo> bvos = api.getArticleComment(articleId, offset, sourceFilter);
		if (bvos == null)
			return null;
		List<ArticleComment> comments = ArticleBuilder.transform(bvos);
		Article article = articleManager.get(articleId);
		// Only the first page replaces the article's comments, and later pages leave it alone. An
		// article no longer held is skipped.
		if (offset == null && article != null)
			article.setComment(comments);
		return comments;
	}
}
