/*
 * One page of ArticleBvo items with its next cursor; the cursor is a String, so compare the end
 * marker with equals, not ==.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

/**
 * 文章搜索结果的一页；next 为 "-1" 表示没有更多
 */
public class VoSearchResult {

	private List<ArticleBvo> items;
	private String next;

	public List<ArticleBvo> getItems() {
		return items;
	}

	public void setItems(List<ArticleBvo> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
