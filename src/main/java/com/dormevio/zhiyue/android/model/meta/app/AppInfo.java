/*
 * Plain holder for an app's id and its bookmarked flag. BookmarkApps compares entries only by id.
 */
package com.dormevio.zhiyue.android.model.meta.app;

public class AppInfo {
	String id;
	/**
	 * true when the app is bookmarked
	 */
	boolean marked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isMarked() {
		return marked;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}
}
