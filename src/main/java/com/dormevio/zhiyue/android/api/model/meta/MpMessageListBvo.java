/*
 * One page of MpMessageBvo chat messages plus the paging string; unlike the other list beans, its
 * list is called messages, not items.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

public class MpMessageListBvo {

	private List<MpMessageBvo> messages;
	private String next;

	public List<MpMessageBvo> getMessages() {
		return messages;
	}

	public void setMessages(List<MpMessageBvo> messages) {
		this.messages = messages;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
