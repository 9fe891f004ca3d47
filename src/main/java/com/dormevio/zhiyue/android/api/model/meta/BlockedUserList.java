/*
 * One page of blocked users; next holds the paging string for the following request, the same
 * items/next shape as the other list beans here.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

public class BlockedUserList {

	private List<UserInfo> items;
	private String next;

	public List<UserInfo> getItems() {
		return items;
	}

	public void setItems(List<UserInfo> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
