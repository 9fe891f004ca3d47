package com.dormevio.zhiyue.android.model.meta.clip;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's clips in menu order. The navi flag (the app navigates by menu) changes no entry, so
 * it is not kept.
 */
public class ClipMetaList extends ArrayList<ClipMeta> {

	/**
	 * The entries are copied into this list, so later changes to clips do not show here.
	 */
	public ClipMetaList(List<ClipMeta> clips, boolean navi) {
		super(clips);
	}

	/**
	 * null when no clip has this id.
	 */
	public ClipMeta getClip(long clipId) {
		// The decimal form of clipId is compared, so 42 matches "42" but not "042".
		String id = String.valueOf(clipId);
		for (ClipMeta clip : this)
			if (id.equals(clip.getId()))
				return clip;
		return null;
	}
}
