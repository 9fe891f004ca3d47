/*
 * Holds one contribution list for a fixed contribution type, guarded by a read-write lock. Every
 * fetch goes through queryContribList. The first non-null response creates the list. A later
 * response whose cursor is null or "0" clears the list before adding. Any other response is
 * appended. ifNullThenSet lets a list built elsewhere fill the slot only while it is still empty.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class ContribManager {

	// RWLocker
	final ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();

	final ZhiyueApi api;
	/**
	 * Null until the first non-null fetch or a call to ifNullThenSet fills it; guarded by
	 * rwLocker.
	 */
	ContribList contribList;
    final ContribProvider.ContribType type;
    /**
     * Passed on to each ContribList this manager creates.
     */
    int maxWidthPixels;
	
	public ContribManager(ContribProvider.ContribType type, ZhiyueApi api, int maxWidthPixels) {
		this.type = type;
		this.api = api;
        this.maxWidthPixels = maxWidthPixels;
    }

	public ContribList getContribList() {
		try {
			rwLocker.readLock().lock();
			return contribList;
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	public void removeContribByUser(String uid) {
		try {
			rwLocker.writeLock().lock();
			if (contribList != null)
				contribList.removeContribByUser(uid);
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

    /**
     * Stores the given list only when none is loaded yet; an existing list is kept and the
     * argument is ignored.
     */
    public void ifNullThenSet(ContribList contribList) {
        try {
            rwLocker.writeLock().lock();
            if (this.contribList == null) {
                Log.d("ContribManager ifNullThenSet", "set contrib in appStartup");
                this.contribList = contribList;
            } else {
                Log.d("ContribManager ifNullThenSet ", "set contrib in appStartup failed");
            }
        } finally {
            rwLocker.writeLock().unlock();
        }
    }

	/**
	 * Passes a null cursor, so an existing list is cleared and refilled with the first page.
	 */
	public ContribList getNewContribList(ContentProviderTemplateMethod.ExcuteType ioType, String size,
			String sort, String tag) throws HttpException,
			DataParserException, NetworkUnusableException, IOException {
		return queryContribList(ioType, null, size, sort,
				tag);
	}

	/**
	 * Returns -1 when nothing is loaded, the list is empty or its cursor is "-1". Otherwise it
	 * returns how far the list grew: 20 items before and 30 after gives 10, and a null response
	 * leaves the list unchanged and gives 0.
	 */
	public int getMoreContribList(String size, String sort, String tag)
			throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		// The read lock is released once the list is returned, so the size and cursor read here
		// are taken outside the later write lock.
		ContribList thisContribList = getContribList();
		if (thisContribList == null || thisContribList.size() == 0)
			return -1;

		String next = thisContribList.getNext();
		if (next.equalsIgnoreCase("-1"))
			return -1;

		Log.d("ContribManager", "get more contrib type = " + type + ", next = " + next);

		int oldSize = thisContribList.size();
		// Only the server is asked for the next page; the local cache is not used.
		ContribList newContribList = queryContribList(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, next, size, sort, tag);
		int newSize = newContribList != null ? newContribList.size() : 0;
		return newSize - oldSize;
	}

	private ContribList queryContribList(ContentProviderTemplateMethod.ExcuteType ioType,
			String next, String size, String sort, String tag)
			throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		try {
			rwLocker.writeLock().lock();
			ContribWithUserBvo contribWithUserBvo = api
					.getContribListWithContent(ioType, next, size, type, sort, tag);
			// A null response leaves the list as it is, including a list that is still null.
			if (contribList == null) {
				if (contribWithUserBvo != null)
					contribList = new ContribList(contribWithUserBvo, maxWidthPixels);
			} else {
				if (contribWithUserBvo != null) {
					if (next == null || next.equals("0"))
						contribList.clear();
					contribList.add(contribWithUserBvo);
				}
			}

			return contribList;
		} finally {
			rwLocker.writeLock().unlock();
		}
	}
}
