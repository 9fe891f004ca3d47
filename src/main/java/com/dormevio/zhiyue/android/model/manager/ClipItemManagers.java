package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the ClipItemManager of each clip, at most capacity of them; the least recently used one
 * is dropped first, and its clip loads again from scratch.
 */
public class ClipItemManagers {

	final ArticleManager articleManager;
	final CardMetaBuilder cardMetaBuilder;
	final ZhiyueApi api;
	final LinkedHashMap<String, ClipItemManager> managers;

	public ClipItemManagers(final int capacity, ArticleManager articleManager,
			CardMetaBuilder cardMetaBuilder, ZhiyueApi api) {
		this.articleManager = articleManager;
		this.cardMetaBuilder = cardMetaBuilder;
		this.api = api;
		// Access order (true), so get and grab both count as use. With capacity 3, a fourth clip
		// evicts whichever clip was touched longest ago.
		managers = new LinkedHashMap<String, ClipItemManager>(capacity, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, ClipItemManager> eldest) {
				return size() > capacity;
			}
		};
	}

	/**
	 * Unlike grab, this never creates a manager and returns null for an unknown or evicted clip.
	 * It still refreshes recency.
	 */
	public synchronized ClipItemManager get(String clipId) {
		return managers.get(clipId);
	}

	public synchronized ClipItemManager grab(String clipId) {
		ClipItemManager manager = managers.get(clipId);
		if (manager == null) {
			manager = new ClipItemManager(api, articleManager, cardMetaBuilder, clipId);
			managers.put(clipId, manager);
		}
		return manager;
	}

	public synchronized void remove(String clipId) {
		managers.remove(clipId);
	}
}
