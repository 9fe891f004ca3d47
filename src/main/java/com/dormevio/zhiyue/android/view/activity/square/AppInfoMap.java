package com.dormevio.zhiyue.android.view.activity.square;

import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.model.meta.app.BookmarkApps;

import java.util.HashMap;

/**
 * One AppInfo object per app id, shared by the portal list and the bookmarks. PortalAppsManager
 * locks around every call.
 */
public class AppInfoMap {
    final HashMap<String, AppInfo> apps = new HashMap<String, AppInfo>();

    public AppInfo get(String id) {
        return apps.get(id);
    }

    public AppInfo getAppInfo(String appId) {
        return get(appId);
    }

    public void put(AppInfo info) {
        // An app put again under the same id replaces the one held.
        apps.put(info.getId(), info);
    }

    /**
     * Adds every bookmarked app, marked.
     */
    public void put(BookmarkApps bookmarkApps) {
        for (AppInfo info : bookmarkApps.getItems()) {
            // Marked before it is put, so the object held for this id carries the bookmark flag.
            info.setMarked(true);
            put(info);
        }
    }

    /**
     * The ids of all apps held, for the search screen.
     */
    public String[] getSearchFilter() {
        // A new array, in no fixed order; later puts do not change it.
        return apps.keySet().toArray(new String[apps.size()]);
    }
}
