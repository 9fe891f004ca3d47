package com.dormevio.zhiyue.android.model.meta.personal;

import java.util.List;

/**
 * A page of comments to the user; next is the cursor of the next page, -1 at the end.
 */
public class CommentMessageListBvo {
	List<CommentMessage> items;
	/**
	 * Cursor for the next page; -1 means this page is the last.
	 */
	long next;

	public List<CommentMessage> getItems() {
		return items;
	}

	public void setItems(List<CommentMessage> items) {
		this.items = items;
	}

	public long getNext() {
		return next;
	}

	public void setNext(long next) {
		this.next = next;
	}
}
