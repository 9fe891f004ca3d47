package com.dormevio.zhiyue.android.model.meta.personal;

public class MessageCount {
	private int messages;
	private int comments;
	private int chats;
	private int contribs;
	
	public int getMessages() {
		return messages;
	}
	public void setMessages(int messages) {
		this.messages = messages;
	}
	public int getComments() {
		return comments;
	}
	public void setComments(int comments) {
		this.comments = comments;
	}
	public int getChats() {
		return chats;
	}
	public void setChats(int chats) {
		this.chats = chats;
	}
	public int getContribs() {
		return contribs;
	}
	public void setContribs(int contribs) {
		this.contribs = contribs;
	}
	/**
	 * Personal total covers messages and comments only; totalMenuCount covers contribs and chats.
	 */
	public int totalPersonalCount() {
		return messages + comments;
	}
	public int totalMenuCount() {
		return contribs + chats;
	}
	
	public static enum Type {
		message,
		comment,
		chat,
		contrib,
		clip,
		privated 
	}
	
	/**
	 * clip and privated fall through with no effect, since no counter is kept for them.
	 */
	public void clear(Type type) {
		switch (type) {
		case comment:
			comments = 0;
			break;
		case message:
			messages = 0;
			break;
		case contrib:
			contribs = 0;
			break;
		case chat:
			chats = 0;
			break;
		}
	}
	
	/**
	 * Overwrites, not adds: each merge replaces its two counters and leaves the other pair
	 * untouched.
	 */
	public void merge(UserOtherCount userOtherCount) {
		contribs = userOtherCount.getContribs();
		chats = userOtherCount.getChats();
	}
	
	public void merge(UserMessageCount userMessageCount) {
		comments = userMessageCount.getComments();
		messages = userMessageCount.getMessages();
		
	}
	
}
