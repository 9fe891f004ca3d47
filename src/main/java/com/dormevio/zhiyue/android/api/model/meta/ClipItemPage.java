/*
 * Page bean with two ArticleBvo lists, regular items and headlines, plus a paging string.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

/**
 * 频道文章列表的一页：文章、头条（幻灯）和翻页 id；next 为 "-1" 表示没有更多
 */
public class ClipItemPage {

	private List<ArticleBvo> items;
	private List<ArticleBvo> headlines;
	private String next;

	public List<ArticleBvo> getItems() {
		return items;
	}

	public void setItems(List<ArticleBvo> items) {
		this.items = items;
	}

	public List<ArticleBvo> getHeadlines() {
		return headlines;
	}

	public void setHeadlines(List<ArticleBvo> headlines) {
		this.headlines = headlines;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	/**
	 * Nested enum of three clip layouts; no field in this class holds one, so callers carry the
	 * type separately.
	 */
	public static enum ClipType {
		NORMAL, GRID, SPTOPIC
	}
}
