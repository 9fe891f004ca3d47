package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.model.meta.MyFeedback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The loaded pages of one community list; next is the paging cursor, "-1" at the end. Every item
 * loaded into any list is also kept by id, so get(String) finds it across lists.
 */
public class ContribList {
	/**
	 * Static and shared by every list, so it must tolerate threads from different lists at once.
	 * An id loaded again replaces the earlier item.
	 */
	static final Map<String, ContribItem> loaded = new ConcurrentHashMap<String, ContribItem>();

	final List<ContribItem> items = new ArrayList<ContribItem>();
	String next;
	MyFeedback counts;

	public ContribList(ContribWithUserBvo bvo, int maxWidthPixels) {
		add(bvo);
	}

	public static ContribItem get(String contribId) {
		return loaded.get(contribId);
	}

	public ContribItem get(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	public boolean noMore() {
		return "-1".equals(next);
	}

	public String getNext() {
		return next;
	}

	/**
	 * Only this list's items go. The by-id map keeps them, so get(String) still finds them.
	 */
	public void clear() {
		items.clear();
	}

	/**
	 * Appends a page; its cursor and counts replace the current ones.
	 */
	public void add(ContribWithUserBvo bvo) {
		// The cursor and counts are replaced even when the page holds no posts.
		if (bvo.getContribs() != null) {
			for (ContribBvo contrib : bvo.getContribs()) {
				// The author is looked up by creator id. A missing users map or entry gives a null
				// user and an empty author name.
				ContribItem item = new ContribItem(contrib, bvo.getUsers() == null ? null
						: bvo.getUsers().get(contrib.getCreater()));
				items.add(item);
				loaded.put(item.getId(), item);
			}
		}
		next = bvo.getNext();
		counts = bvo.getCounts();
	}

	/**
	 * The item is not put in the by-id map, so get(String) finds it only if a page loaded it.
	 */
	public void add(int index, ContribItem item) {
		items.add(index, item);
	}

	public void remove(String contribId) {
		delete(contribId);
	}

	/**
	 * true when the list held the item.
	 */
	public boolean delete(String contribId) {
		// Stops at the first match, so a duplicate id would stay. The by-id map is not touched.
		Iterator<ContribItem> it = items.iterator();
		while (it.hasNext()) {
			if (it.next().getId().equals(contribId)) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	/**
	 * uid must not be null. Every post by that user goes, not just the first.
	 */
	public void removeContribByUser(String uid) {
		Iterator<ContribItem> it = items.iterator();
		while (it.hasNext())
			if (uid.equals(it.next().getCreater()))
				it.remove();
	}

	public MyFeedback getCounts() {
		return counts;
	}

	public void setCounts(MyFeedback counts) {
		this.counts = counts;
	}
}
