package com.dormevio.zhiyue.android.view.activity.main;

/**
 * The jump a community app carries into CommunityActivity (article JSON or a draft), written as
 * JSON under COMMUNITY_META; the community counterpart of MainMeta's articleJson and draft.
 */
public class CommunityMeta {
	// 文章
	String articleJson;
	String draft;

	/**
	 * 缺省构建器
	 */
	public CommunityMeta() {
		// The empty constructor and the setters let the object be built empty and filled field by
		// field, as when read back from JSON.
		super();
	}

	/**
	 * Either value may be null; nothing is checked here.
	 */
	public CommunityMeta(String articleJson, String draft) {
		this.articleJson = articleJson;
		this.draft = draft;
	}

	public String getArticleJson() {
		return articleJson;
	}

	public void setArticleJson(String articleJson) {
		this.articleJson = articleJson;
	}

	public String getDraft() {
		return draft;
	}

	public void setDraft(String draft) {
		this.draft = draft;
	}
}
