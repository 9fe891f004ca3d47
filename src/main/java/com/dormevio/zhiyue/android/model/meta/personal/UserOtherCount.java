/*
 * An immutable pair of new chat and community counts, fixed at construction and only read
 * afterwards.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

/**
 * New chat and community counts.
 */
public class UserOtherCount {
	final int chats;
	final int contribs;

	public UserOtherCount(int chats, int contribs) {
		this.chats = chats;
		this.contribs = contribs;
	}

	public int getChats() {
		return chats;
	}

	public int getContribs() {
		return contribs;
	}
}
