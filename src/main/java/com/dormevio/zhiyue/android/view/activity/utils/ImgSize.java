/*
 * Both getters return the one stored value, which is not checked for range.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

/**
 * Square thumbnail size in pixels.
 */
public class ImgSize {

	private final int size;

	public ImgSize(int size) {
		this.size = size;
	}

	public int getWidth() {
		return size;
	}

	public int getHeight() {
		return size;
	}
}
