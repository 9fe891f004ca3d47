/*
 * Bean for one message in a chat; MpMessageListBvo collects these into pages.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 公众号聊天消息；type 0 文字，1 图片，2 语音；图片和语音的 message 是服务器上的 id
 */
public class MpMessageBvo {

	private String id;
	// 发送者 id
	private String userId;
	/**
	 * The class comment gives meanings only for 0, 1 and 2.
	 */
	private int type;
	/**
	 * Text for type 0; for types 1 and 2 it is a server id that must be resolved before display,
	 * not the content itself.
	 */
	private String message;
	// 语音长度（秒）
	private int second;
	// 毫秒
	private long time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
