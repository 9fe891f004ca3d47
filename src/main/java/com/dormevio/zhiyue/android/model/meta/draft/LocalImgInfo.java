package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * A picked or taken picture and its rotation in degrees.
 */
public class LocalImgInfo {
	/**
	 * Both fields are final, so an instance cannot change once built.
	 */
	final String path;
	final int rotate;

	public LocalImgInfo(String path, int rotate) {
		this.path = path;
		this.rotate = rotate;
	}

	public String getPath() {
		return path;
	}

	public int getRotate() {
		return rotate;
	}
}
