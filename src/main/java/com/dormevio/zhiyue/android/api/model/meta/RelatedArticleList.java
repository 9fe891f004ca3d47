/*
 * A titled list of ArticleBvo items; both fields stay null until set, and setItems keeps the given
 * list itself, not a copy.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

public class RelatedArticleList {

	private String title;
	private List<ArticleBvo> items;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<ArticleBvo> getItems() {
		return items;
	}

	public void setItems(List<ArticleBvo> items) {
		this.items = items;
	}
}
