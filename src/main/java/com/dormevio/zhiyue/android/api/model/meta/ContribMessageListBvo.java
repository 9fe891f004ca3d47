/*
 * One page of ContribMessageBvo entries with the paging string for the next request, the same
 * items/next shape as BlockedUserList.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

public class ContribMessageListBvo {

	private List<ContribMessageBvo> items;
	private String next;

	public List<ContribMessageBvo> getItems() {
		return items;
	}

	public void setItems(List<ContribMessageBvo> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
