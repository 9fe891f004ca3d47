/*
 * Fetches an article's detail JSON through ZhiyueModel and parses it into a VoArticleDetail as two
 * separate steps, so the raw JSON is available between them.
 */
package com.dormevio.zhiyue.android.service;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

/**
 * 文章详情的读取与解析
 */
public class ArticleInfoLoader {
	static final String TAG = "ArticleInfoLoader";

	final ZhiyueModel zhiyueModel;

	public ArticleInfoLoader(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * null when the article cannot be fetched.
	 */
	public String getArticleJson(String articleId) {
		// Any exception from the model is logged and swallowed, so null stands both for a failed
		// fetch and for a null from the model.
		try {
			return zhiyueModel.getArticleDetailJSONFromId(articleId);
		} catch (Exception e) {
			Log.e(TAG, e);
			return null;
		}
	}

	/**
	 * null for blank json.
	 */
	public VoArticleDetail loadArticle(String json) throws DataParserException {
		// Blank json, such as the null from getArticleJson, returns before parsing; a parse
		// failure surfaces as DataParserException.
		return StringUtils.isBlank(json) ? null : JsonParser.getValueEx(json, VoArticleDetail.class);
	}
}
