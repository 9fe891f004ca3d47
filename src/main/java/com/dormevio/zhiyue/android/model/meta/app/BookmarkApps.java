/*
 * Keeps bookmarked AppInfo entries in a list and compares them by id through StringUtils.equals.
 * Bookmarking an id already present does nothing. Unbookmarking removes every entry with that id.
 */
package com.dormevio.zhiyue.android.model.meta.app;

import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The bookmarked apps, at most one entry per app id.
 */
public class BookmarkApps {
	List<AppInfo> items = new ArrayList<AppInfo>();

	public List<AppInfo> getItems() {
		return items;
	}

	/**
	 * setItems takes the list as given and skips the one-per-id check.
	 */
	public void setItems(List<AppInfo> items) {
		this.items = items;
	}

	public void bookmark(AppInfo info) {
		for (AppInfo item : items) {
			if (StringUtils.equals(item.getId(), info.getId()))
				return;
		}
		// The new entry is added only after a full scan finds no match, which is linear in the
		// list size.
		items.add(info);
	}

	public void unbookmark(AppInfo info) {
		Iterator<AppInfo> it = items.iterator();
		while (it.hasNext()) {
			if (StringUtils.equals(it.next().getId(), info.getId()))
				it.remove();
		}
	}
}
