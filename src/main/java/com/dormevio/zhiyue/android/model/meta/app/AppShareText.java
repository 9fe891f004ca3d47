package com.dormevio.zhiyue.android.model.meta.app;

/**
 * The app's share text as the server sends it.
 */
public class AppShareText {
	/**
	 * Bare bean with the default constructor, so a JSON parser can fill it.
	 */
	String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
