package com.dormevio.zhiyue.android.model.manager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A list loaded page by page with the server's cursor: null before the first page, "-1" after the
 * last. Reads take the read lock; loads hold the write lock across the request.
 */
class PagedList<T> {

	final ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();

	List<T> items;
	String next;

	List<T> items() {
		try {
			rwLocker.readLock().lock();
			return items;
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	public boolean hasMore() {
		try {
			rwLocker.readLock().lock();
			// Takes the read lock and does not check items, unlike canLoadMore.
			return next != null && !next.equals("-1");
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	/**
	 * Whether a next page can be asked for; false also before the first page.
	 */
	boolean canLoadMore() {
		// Takes no lock, so callers must already hold the write lock.
		return items != null && next != null && !next.equals("-1");
	}

	/**
	 * Replaces the list with a first page (null items = none) and returns it.
	 */
	List<T> reset(List<T> page, String next) {
		// A fresh list, so a list handed out before keeps its old contents.
		items = new ArrayList<T>();
		append(page, next);
		return items;
	}

	/**
	 * Appends a page and returns the number of its items.
	 */
	int append(List<T> page, String next) {
		// The cursor is taken even for a null page, so an empty last page still ends paging.
		this.next = next;
		if (page == null)
			return 0;
		// items must already exist: reset creates it, and loads check canLoadMore first.
		items.addAll(page);
		return page.size();
	}
}
