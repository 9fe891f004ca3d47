package com.dormevio.zhiyue.android.view.navigation.controller;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

/**
 * Splits the app clip list into pages of PAGE_SIZE clips; a null list has no pages.
 */
public class ClipMetaPage {

    // 3列 x 2行, as the split grid lays a page out
    public static final int PAGE_SIZE = 6;

    private ClipMetaList appClips;

    public ClipMetaPage(ClipMetaList appClips) {
        this.appClips = appClips;
    }

    /**
     * Page counts follow the new list at once. Adapters see it on their next call.
     */
    public void setAppClips(ClipMetaList appClips) {
        this.appClips = appClips;
    }

    /**
     * For example 13 clips give 3 pages.
     */
    public int getPageCount() {
        return appClips == null ? 0 : (appClips.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    /**
     * Clips on the given page: PAGE_SIZE on every page but the last, 0 past the end.
     */
    public int getCount(int page) {
        if (appClips == null) {
            return 0;
        }
        // For 13 clips, page 2 gives min(6, 1) = 1 and page 3 gives max(0, -5) = 0.
        return Math.max(0, Math.min(PAGE_SIZE, appClips.size() - page * PAGE_SIZE));
    }

    /**
     * Precondition: the list is not null and index is below getCount(page). Nothing here checks
     * either.
     */
    public ClipMeta get(int page, int index) {
        return appClips.get(page * PAGE_SIZE + index);
    }
}
