package com.dormevio.zhiyue.android.view.activity.sub.img.album;

import java.util.ArrayList;

/**
 * One album of the device: its name and the paths of its images, newest first; the first image
 * is the cover.
 */
class AlbumItem {
	private String name;
	/**
	 * getImgList returns this list itself, and callers add paths to it directly.
	 */
	private final ArrayList<String> imgList = new ArrayList<String>();

	AlbumItem(String name) {
		this.name = name;
	}

	/**
	 * An empty list throws IndexOutOfBoundsException. LoadLocalImgsTask creates an album only
	 * together with its first path.
	 */
	public String getCoverImgSrc() {
		return imgList.get(0);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<String> getImgList() {
		return imgList;
	}
}
