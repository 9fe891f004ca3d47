/*
 * Bean for a cover entry: its own id, the imageId of its picture, and a title, all Strings that
 * start as null.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class CoverBvo {

	private String id;
	private String imageId;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
