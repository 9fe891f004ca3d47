/*
 * Holds the description of one main-frame page (clip id, title, data type, show type, main and
 * private flags) together with article, draft and cover data. MainFrameActivity keeps one
 * instance, restores and saves it through MainActivityFactory, and changes it in place on each
 * reload.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMeta;

public class MainMeta {
	// 文章
	public String articleJson;
	public String draft;
	public CoverMeta coverMeta;

	// 当前页面数据
	public String clipId;
	public String title;
	public IReLoadableMainActivity.DataType dataType;// 区分发现 我的关注 文集
	public CardLink.ShowType showType;
	/**
	 * reset leaves this flag untouched, so a page stays main or non-main across every reload.
	 */
	public boolean main;
	public boolean privated;
	
	/**
	 * 缺省构建器
	 */
	public MainMeta() {
		super();
	}

	public MainMeta(String clipId, String title, IReLoadableMainActivity.DataType dataType,
			CardLink.ShowType showType, boolean main, boolean privated) {
		this.clipId = clipId;
		this.title = title;
		this.dataType = dataType;
		this.showType = showType;
		this.main = main;
		this.privated = privated;
	}

	/**
	 * Replaces the page fields all at once while keeping main and the article, draft and cover
	 * data.
	 */
	public void reset(String clipId, String title, IReLoadableMainActivity.DataType dataType,
			CardLink.ShowType showType, boolean privated) {
		this.clipId = clipId;
		this.title = title;
		this.dataType = dataType;
		this.showType = showType;
		this.privated = privated;
	}

	public boolean isPrivated() {
		return privated;
	}

	public void setPrivated(boolean privated) {
		this.privated = privated;
	}

	public boolean isMain() {
		return main;
	}

	public void setMain(boolean main) {
		this.main = main;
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

	public CoverMeta getCoverMeta() {
		return coverMeta;
	}

	public void setCoverMeta(CoverMeta coverMeta) {
		this.coverMeta = coverMeta;
	}

	public String getClipId() {
		return clipId;
	}

	public void setClipId(String clipId) {
		this.clipId = clipId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public IReLoadableMainActivity.DataType getDataType() {
		return dataType;
	}

	public void setDataType(IReLoadableMainActivity.DataType dataType) {
		this.dataType = dataType;
	}

	public CardLink.ShowType getShowType() {
		return showType;
	}

	public void setShowType(CardLink.ShowType showType) {
		this.showType = showType;
	}

	/**
	 * 返回记录当前分类最后刷新时间所用的名称；
	 */
	public String getCurLastUpdateName() {
		String curTopicName = null;
		switch (dataType) {
		case USER_FEED:
			curTopicName = "user-feed";
			break;
		case MYLIKE_FEED:
			curTopicName = "my-liked";
			break;
		case CLIP_FEED:
			curTopicName = clipId;
			break;
		}
		return curTopicName;
	}
}
