package com.dormevio.zhiyue.android.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands objects from one activity to the next inside the process; only the key travels in the
 * Intent. Each put gives a new key, and peek leaves the entry in place. The oldest entries are
 * dropped once MAX_SIZE are held.
 */
public class ZhiyueBundle {

	static final int MAX_SIZE = 32;

	static final ZhiyueBundle instance = new ZhiyueBundle();

	long lastId = 0;

	/**
	 * Insertion order, and peek does not refresh an entry. With MAX_SIZE 32, the 33rd put evicts
	 * id 1.
	 */
	final LinkedHashMap<Long, Object> objects = new LinkedHashMap<Long, Object>() {
		@Override
		protected boolean removeEldestEntry(Map.Entry<Long, Object> eldest) {
			return size() > MAX_SIZE;
		}
	};

	public static ZhiyueBundle getInstance() {
		return instance;
	}

	public synchronized long put(Object obj) {
		// Ids start at 1 and never repeat within the process, so an evicted id peeks as null.
		objects.put(++lastId, obj);
		return lastId;
	}

	/**
	 * Returns null for an unknown id, such as -1.
	 */
	public synchronized Object peek(long id) {
		return objects.get(id);
	}
}
