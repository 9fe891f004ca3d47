package com.dormevio.zhiyue.android.model.meta.personal;

import java.util.List;

/**
 * A page of messages to the user; next is the cursor of the next page, -1 at the end.
 */
public class Message2MeListBvo {
	List<Message2Me> items;
	/**
	 * Cursor of the next page; -1 when there is none.
	 */
	long next;

	public List<Message2Me> getItems() {
		return items;
	}

	public void setItems(List<Message2Me> items) {
		this.items = items;
	}

	public long getNext() {
		return next;
	}

	public void setNext(long next) {
		this.next = next;
	}
}
