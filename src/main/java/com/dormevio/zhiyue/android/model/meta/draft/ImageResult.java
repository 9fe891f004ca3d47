package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * The first image of a draft and how many images it has.
 */
public class ImageResult {
	/**
	 * Fields are read directly within the package. There are no getters.
	 */
	final String path;
	final boolean local;
	final int count;

	public ImageResult(String path, boolean local, int count) {
		this.path = path;
		this.local = local;
		this.count = count;
	}
}
