package com.dormevio.zhiyue.android.model.meta.chatting;

import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;

/**
 * A chat message. type: 0 text, 1 image, 2 audio; message is the text, or the image or audio id
 * (a local path while it is being posted); second is the image rotation or the audio length.
 */
public class ChattingMessage {
	final String message;
	final int type;
	final int second;
	/**
	 * the server message, null while posting
	 */
	final MpMessageBvo bvo;

	/**
	 * Copies the fields once. bvo is kept so ChattingMessages can find the message by its server
	 * id.
	 */
	public ChattingMessage(MpMessageBvo bvo) {
		this.message = bvo.getMessage();
		this.type = bvo.getType();
		this.second = bvo.getSecond();
		this.bvo = bvo;
	}

	/**
	 * A null bvo marks a message still being posted. ChattingMessages skips it in listed and
	 * toBvo.
	 */
	public ChattingMessage(String message, int type, int second) {
		this.message = message;
		this.type = type;
		this.second = second;
		this.bvo = null;
	}

	public String getMessage() {
		return message;
	}

	public int getType() {
		return type;
	}

	public int getSecond() {
		return second;
	}
}
