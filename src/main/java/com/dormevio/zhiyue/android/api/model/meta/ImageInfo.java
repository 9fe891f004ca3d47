/*
 * Bean pairing an imageId with a width and height; the aspect ratio is width divided by height, so
 * 640 and 480 give about 1.33.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class ImageInfo {

	private String imageId;
	private int width;
	private int height;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
