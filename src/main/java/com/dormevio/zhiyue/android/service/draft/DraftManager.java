package com.dormevio.zhiyue.android.service.draft;

import android.content.Context;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * 草稿箱: the drafts of each type, read from the model's draft store on first use and kept in
 * memory; flush writes the changed types back, and a type it could not store waits for the next
 * flush. A draft is known by its type and post_time, so saving an edited draft replaces the stored
 * one. Every change broadcasts the failed count as the draft badge.
 */
public class DraftManager {

	final Context context;
	final ZhiyueModel zhiyueModel;
	final Map<DraftType, List<Draft>> drafts = new EnumMap<DraftType, List<Draft>>(DraftType.class);
	final EnumSet<DraftType> changed = EnumSet.noneOf(DraftType.class);

	public DraftManager(Context context, ZhiyueModel zhiyueModel) {
		this.context = context;
		this.zhiyueModel = zhiyueModel;
	}

	private List<Draft> drafts(DraftType type) {
		List<Draft> list = drafts.get(type);
		if (list == null) {
			// Loaded once per type; the loaded list is then edited in place.
			list = zhiyueModel.getDraftHistory(type);
			drafts.put(type, list);
		}
		return list;
	}

	private boolean remove(List<Draft> list, Draft draft) {
		for (int i = 0; i < list.size(); i++) {
			// post_time identifies a draft, so two drafts with the same time count as one.
			if (list.get(i).getPost_time() == draft.getPost_time()) {
				list.remove(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the draft at the head of its type, replacing the one with the same post_time.
	 */
	public void addDraft(Draft draft) {
		synchronized (this) {
			List<Draft> list = drafts(draft.type());
			remove(list, draft);
			// Newest first.
			list.add(0, draft);
			changed.add(draft.type());
		}
		// Sent after leaving the lock, with the failed count read again.
		sendBadge();
	}

	public void removeDraft(Draft draft) {
		synchronized (this) {
			if (!remove(drafts(draft.type()), draft))
				return;
			changed.add(draft.type());
		}
		sendBadge();
	}

	/**
	 * The number of drafts whose upload failed.
	 */
	public synchronized int getFailed() {
		int failed = 0;
		// Touches every type, so the first count loads all drafts from the store.
		for (DraftType type : DraftType.values()) {
			for (Draft draft : drafts(type)) {
				if (draft.getUploadStat() == UploadStat.FAILED)
					failed++;
			}
		}
		return failed;
	}

	/**
	 * Iterates a copy of changed so types can be removed while looping. drafts.get is enough here,
	 * because a type is only marked changed after drafts() has loaded it.
	 */
	public synchronized void flush() {
		// A type that could not be stored stays changed, so the next flush writes it again.
		for (DraftType type : EnumSet.copyOf(changed))
			if (zhiyueModel.storeDraft(drafts.get(type), type))
				changed.remove(type);
	}

	private void sendBadge() {
		BadgeRequestFactory.sendBadgeUpdateIntent(context, getFailed(), BadgeRequestFactory.Type.draft);
	}
}
