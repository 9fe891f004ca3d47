package com.dormevio.zhiyue.android.model.meta.push;

/**
 * A push message from the server: the notification's title and text, and what it opens (type and
 * info as in PushIntent).
 */
public class PushVO {
	/**
	 * When blank, the app's Chinese name is shown instead.
	 */
	String title;
	String text;
	/**
	 * Copied into PushIntent with info; type and info together also give the notification id.
	 */
	int type;
	String info;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
