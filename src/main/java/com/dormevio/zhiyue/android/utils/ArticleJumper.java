/*
 * Opens an article screen from an article id. The public entry checks the id, shows a waiting
 * notice and moves to a new thread. There the article JSON is fetched and parsed through
 * ArticleInfoLoader, turned into an Article by ArticleBuilder, wrapped in a CardMetaAtom and
 * passed with display flags to ArticleActivityFactory. A parse or build failure ends the attempt
 * with a notice or a trace event, and no screen is started.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.service.ArticleInfoLoader;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;

/**
 * 文章跳转器
 * 
 */
public class ArticleJumper {

	ZhiyueApplication application;
	Activity context;
	ArticleInfoLoader articleInfoLoader;
	boolean showAd;
	
	public ArticleJumper(ZhiyueApplication application, Activity activity, boolean showAd) {
		this.context = activity;
		this.application = application;
		this.articleInfoLoader = new ArticleInfoLoader(application.getZhiyueModel());
		this.showAd = showAd;
	}

	public void gotoArticleAction(final String articleId) {
		gotoArticleAction(articleId, 0);
	}
	
	/**
	 * An action of 0 means the article's own action is used, which gotoArticle resolves after
	 * loading.
	 */
	public void gotoArticleAction(final String articleId, final int action) {
		
		if (StringUtils.isBlank(articleId)) {
			Notice.notice(context, "文章链接不存在");
		} else {
			Notice.longNotice(context, "加载文章中，请稍候...");
			// Loading and parsing run off the calling thread, and each call starts a fresh thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					gotoArticle(articleId, action);
				}
			}).start();
		}
	}
	
	private void gotoArticle(String articleId, int action) {
		String json = articleInfoLoader.getArticleJson(articleId);
		VoArticleDetail art = null;
		try {
			art = articleInfoLoader.loadArticle(json);
		} catch (DataParserException e) {
			Notice.notice(context, "装载文章失败");
			return;
		}
		Article article = null;
		// A null parse result leaves article null, so nothing is started and no notice is shown.
		if (art != null) {
			try {
				article = ArticleBuilder.make(art, null, application.getHtmlParserImpl(), application.getZhiyueModel().getMaxWidthPixels());
			} catch (Exception e) {
				ZhiyueEventTrace.foundArticleMakeException(art.getId(), e);
				return;
			}
		}
		if (article != null) {
			CardMetaAtom atom = new CardMetaAtom(article.getItemId(), article, null);
			
			// Only the exact value 1 enables the link, comment and like flags, while sharing is on
			// for any non-zero value.
			boolean showArticleLink = atom.getArticle().getHref() == 1 ? true : false;
			boolean showShare = atom.getArticle().getShare() != 0;
			boolean showComment = atom.getArticle().getCmtAble() == 1 ? true : false;
			boolean hasLike = atom.getArticle().getLikeAble() == 1;
			if (action == 0) {
				action = atom.getArticle().getAction();
			}
			ArticleActivityFactory.start(context, application.getAppChName(), atom, hasLike, showShare, showArticleLink, showComment, showAd, action);
		}
	}
}
