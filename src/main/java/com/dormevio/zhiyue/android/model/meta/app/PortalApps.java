package com.dormevio.zhiyue.android.model.meta.app;

import java.util.ArrayList;
import java.util.List;

/**
 * One or more pages of portal apps; next is the paging cursor, "-1" when there is no more.
 */
public class PortalApps {
	List<AppInfo> items;
	String next;

	public List<AppInfo> getItems() {
		return items;
	}

	public void setItems(List<AppInfo> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	/**
	 * Never null, unlike getItems().
	 */
	public List<AppInfo> items() {
		if (items == null)
			items = new ArrayList<AppInfo>();
		return items;
	}

	public void append(AppInfo info, String next) {
		items().add(info);
		this.next = next;
	}

	public void append(PortalApps apps) {
		// Takes the other page's cursor, so appending the last page ends paging.
		items().addAll(apps.items());
		next = apps.getNext();
	}

	public void reset(PortalApps apps) {
		// Copies the items, so later appends here leave apps unchanged.
		items = new ArrayList<AppInfo>(apps.items());
		next = apps.getNext();
	}
}
