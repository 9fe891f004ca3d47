package com.dormevio.zhiyue.android.view.navigation.utils;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

/**
 * Told of every new app clip list; the list may be null.
 */
public interface IDataSetChanger {
    /**
     * A null list means there are no clips, and implementations must show none.
     */
    void onDataSetChanged(ClipMetaList appClips);
}
