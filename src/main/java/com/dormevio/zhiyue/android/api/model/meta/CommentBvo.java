/*
 * Bean for a single text or voice comment by a named user; ContribBvo holds lists of these, and
 * ContribMessageBvo points at them as target and comment.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class CommentBvo {

	private String id;
	private String name;
	// 评论者头像 imageId
	private String image;
	private String text;
	private String source;
	// 秒
	private long createTime;
	// 0 文字，1 语音
	private int type;
	/**
	 * Voice length in seconds, which matters when type is 1; for example, 12 means a twelve-second
	 * clip.
	 */
	private int seconds;
	/**
	 * Kept as an int rather than a boolean, matching ContribBvo's blocked field.
	 */
	private int blocked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public int getBlocked() {
		return blocked;
	}

	public void setBlocked(int blocked) {
		this.blocked = blocked;
	}
}
