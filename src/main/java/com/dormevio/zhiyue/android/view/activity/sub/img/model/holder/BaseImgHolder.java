package com.dormevio.zhiyue.android.view.activity.sub.img.model.holder;

/**
 * The local path of the image an item shows.
 */
public class BaseImgHolder {
	String src;

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}
}
