package com.dormevio.zhiyue.android.model.meta.chatting;

import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The chat messages in order, and the sessions: messages being posted, shown at once and replaced
 * by the server message when the post succeeds. A stopped session keeps its message in the list,
 * so it can be posted again. Posters and loaders run on different threads, hence synchronized.
 */
public class ChattingMessages {
	final List<ChattingMessage> messages = new ArrayList<ChattingMessage>();
	final HashMap<Integer, ChattingMessage> sessions = new HashMap<Integer, ChattingMessage>();
	String next;

	/**
	 * A null page leaves an empty list with a null cursor.
	 */
	public ChattingMessages(MpMessageListBvo bvo) {
		if (bvo != null)
			addList(bvo);
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	/**
	 * Appends in the page's order and then takes its cursor, even when the page holds no messages.
	 */
	public synchronized void addList(MpMessageListBvo bvo) {
		if (bvo.getMessages() != null)
			for (MpMessageBvo message : bvo.getMessages())
				// one posted from here is listed already and comes again after the cursor
				if (!listed(message.getId()))
					messages.add(new ChattingMessage(message));
		next = bvo.getNext();
	}

	/**
	 * A linear scan, so adding a page costs its size times the list size. Posting messages, which
	 * have a null bvo, never match.
	 */
	private boolean listed(String id) {
		for (ChattingMessage message : messages)
			if (message.bvo != null && message.bvo.getId().equals(id))
				return true;
		return false;
	}

	/**
	 * Only the server messages, for the local store.
	 */
	public synchronized MpMessageListBvo toBvo() {
		// Messages still being posted are left out, so a restore never shows a half-sent message
		// as sent.
		List<MpMessageBvo> list = new ArrayList<MpMessageBvo>(messages.size());
		for (ChattingMessage message : messages)
			if (message.bvo != null)
				list.add(message.bvo);
		MpMessageListBvo bvo = new MpMessageListBvo();
		bvo.setMessages(list);
		bvo.setNext(next);
		return bvo;
	}

	/**
	 * The same object goes into both the map and the list, which is how updateSession finds its
	 * place.
	 */
	public synchronized void addSession(int sessionId, ChattingMessage message) {
		// Reusing a session id replaces the map entry, while the older message stays in the list.
		sessions.put(sessionId, message);
		messages.add(message);
	}

	public synchronized void updateSession(int sessionId, ChattingMessage message) {
		ChattingMessage posting = sessions.remove(sessionId);
		// indexOf matches by identity, since ChattingMessage does not override equals. It finds -1
		// for an unknown or stopped session, whose map entry is null.
		int index = messages.indexOf(posting);
		// The server message takes the posting message's place, keeping the order the user saw.
		if (index >= 0)
			messages.set(index, message);
		else
			messages.add(message);
	}

	public synchronized void stopSession(int sessionId) {
		// The message stays in the list. A later update for this id appends rather than replaces.
		sessions.remove(sessionId);
	}
}
