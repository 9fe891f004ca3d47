/*
 * Keeps the portal app listing and the user's bookmarked apps in memory, and makes both share one
 * AppInfo per id through the appInfos map. Bookmarks are loaded once from local storage, or
 * replaced by an empty set when that gives nothing or fails, and flushBookmarks writes them back
 * as JSON. Portal pages and search results pass through transform, which swaps each incoming app
 * for the instance already in appInfos, so a bookmarked app shows as marked wherever it appears.
 * Two read-write locks guard the two collections, and methods that need both take the portal lock
 * first and the bookmark lock second.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.model.meta.app.BookmarkApps;
import com.dormevio.zhiyue.android.model.meta.app.PortalApps;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.square.AppInfoMap;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class PortalAppsManager {
    final ZhiyueApi api;
    BookmarkApps bookmarkApps;
    PortalApps portalApps;
    /**
     * Shared id-to-AppInfo index fed by bookmarks, portal pages, search results and bookmark().
     * Each lookup method reads it under both read locks.
     */
    AppInfoMap appInfos = new AppInfoMap();

    ReentrantReadWriteLock portalAppsLocker = new ReentrantReadWriteLock();
    ReentrantReadWriteLock bookmarkAppsLocker = new ReentrantReadWriteLock();

    public PortalAppsManager(ZhiyueApi api) {
        this.api = api;
    }

    /**
     * Serializes the current bookmarks and hands the string to the API for storage. IO and JSON
     * formatting failures are swallowed, so a failed flush gives the caller no sign.
     */
    public void flushBookmarks() {
        try {
            this.bookmarkAppsLocker.readLock().lock();
            try {
                String bkmStr = JsonWriter.writeValue(this.bookmarkApps);
                this.api.storeBookmarks(bkmStr);
            } catch (IOException | JsonFormaterException e) {
            }
        } finally {
            this.bookmarkAppsLocker.readLock().unlock();
        }
    }

    public String[] getSearchFilter() {
        try {
            this.portalAppsLocker.readLock().lock();
            // Taken after the portal lock, in the same order as the other two-lock methods.
            this.bookmarkAppsLocker.readLock().lock();
            return this.appInfos.getSearchFilter();
        } finally {
            this.portalAppsLocker.readLock().unlock();
            this.bookmarkAppsLocker.readLock().unlock();
        }
    }

    public AppInfo searchLocalApp(String appID) {
        try {
            this.portalAppsLocker.readLock().lock();
            this.bookmarkAppsLocker.readLock().lock();
            return this.appInfos.getAppInfo(appID);
        } finally {
            this.portalAppsLocker.readLock().unlock();
            this.bookmarkAppsLocker.readLock().unlock();
        }
    }

    public BookmarkApps getBookmarkApps() {
        try {
            this.bookmarkAppsLocker.readLock().lock();
            return this.bookmarkApps;
        } finally {
            this.bookmarkAppsLocker.readLock().unlock();
        }
    }

    /**
     * Reads local storage only while the field is null. Once a set is loaded, its entries are
     * registered in appInfos and later calls return the cached value; a null load leaves the field
     * null.
     */
    private BookmarkApps bookmarks() throws NetworkUnusableException, IOException, DataParserException, HttpException {
        try {
            this.bookmarkAppsLocker.writeLock().lock();
            if (this.bookmarkApps == null) {
                BookmarkApps bkmApps = this.api.loadBookmarks(ExcuteType.LOCAL);
                if (bkmApps != null) {
                    this.bookmarkApps = bkmApps;
                    this.appInfos.put(this.bookmarkApps);
                }
            }
            return this.bookmarkApps;
        } finally {
            this.bookmarkAppsLocker.writeLock().unlock();
        }
    }

    public AppInfo getAppInfo(String id) {
        try {
            this.portalAppsLocker.readLock().lock();
            this.bookmarkAppsLocker.readLock().lock();
            return this.appInfos.get(id);
        } finally {
            this.portalAppsLocker.readLock().unlock();
            this.bookmarkAppsLocker.readLock().unlock();
        }
    }

    /**
     * Loads or creates the bookmarks before taking the locks, so this.bookmarkApps is non-null when
     * bookmarkApps.bookmark(info) runs.
     */
    public void bookmark(AppInfo info) {
        this.grabBookMarksImpl();
        try {
            this.portalAppsLocker.writeLock().lock();
            this.bookmarkAppsLocker.writeLock().lock();
            info.setMarked(true);
            // An app already indexed keeps its stored instance; only an unknown id adds this
            // object to appInfos.
            AppInfo origin = this.appInfos.get(info.getId());
            if (origin == null) {
                this.appInfos.put(info);
            }
            this.bookmarkApps.bookmark(info);
        } finally {
            this.portalAppsLocker.writeLock().unlock();
            this.bookmarkAppsLocker.writeLock().unlock();
        }
    }

    /**
     * Unlike bookmark, this leaves appInfos as it is; only the marked flag and the bookmark set
     * change.
     */
    public void unBookmark(AppInfo info) {
        this.grabBookMarksImpl();
        try {
            this.portalAppsLocker.writeLock().lock();
            this.bookmarkAppsLocker.writeLock().lock();
            info.setMarked(false);
            this.bookmarkApps.unbookmark(info);
        } finally {
            this.portalAppsLocker.writeLock().unlock();
            this.bookmarkAppsLocker.writeLock().unlock();
        }
    }

    public PortalApps getPortalApps() {
        try {
            this.portalAppsLocker.readLock().lock();
            return this.portalApps;
        } finally {
            this.portalAppsLocker.readLock().unlock();
        }
    }

    /**
     * The portal write lock also covers the fetch, so concurrent getNew and getMore calls run one
     * at a time.
     */
    public PortalApps getNew(ExcuteType type, String size) throws NetworkUnusableException, IOException, DataParserException, HttpException {
        try {
            this.portalAppsLocker.writeLock().lock();
            return this.getNewImpl(type, size);
        } finally {
            this.portalAppsLocker.writeLock().unlock();
        }
    }

    public int getMore(String size) throws NetworkUnusableException, IOException, DataParserException, HttpException {
        try {
            this.portalAppsLocker.writeLock().lock();
            return this.getMoreImpl(size);
        } finally {
            this.portalAppsLocker.writeLock().unlock();
        }
    }

    public BookmarkApps grabBookMarks() {
        try {
            this.bookmarkAppsLocker.writeLock().lock();
            // bookmarks() takes this same write lock again, which ReentrantReadWriteLock allows
            // because the current thread already holds it.
            return this.grabBookMarksImpl();
        } finally {
            this.bookmarkAppsLocker.writeLock().unlock();
        }
    }

    /**
     * Any load failure, or nothing stored yet, falls back to an empty BookmarkApps, so callers
     * always get a non-null value.
     */
    private BookmarkApps grabBookMarksImpl() {
        BookmarkApps bookmarks = null;
        try {
            bookmarks = this.bookmarks();
        } catch (Exception ignored) {
        }
        if (bookmarks == null) {
            // Also assigned to the field, so the empty set becomes the cached bookmarks and later
            // calls skip loading.
            this.bookmarkApps = new BookmarkApps();
            bookmarks = this.bookmarkApps;
        }
        return bookmarks;
    }

    private PortalApps transform(PortalApps portalApps) {
        // A null page, or a page without items, gives null rather than an empty PortalApps.
        return portalApps != null && portalApps.getItems() != null ? this.transform(portalApps.getItems(), portalApps.getNext()) : null;
    }

    private PortalApps transform(List<AppInfo> items, String next) {
        PortalApps newPortalApps = new PortalApps();
        for (AppInfo info : items) {
            // A known id resolves to the stored instance, so its marked flag and other state carry
            // into the new list; an unknown id is added to the index.
            AppInfo origin = this.appInfos.get(info.getId());
            if (origin == null) {
                origin = info;
                this.appInfos.put(origin);
            } else {
                info.setMarked(origin.isMarked());
            }
            // Each item is appended together with the page's next cursor.
            newPortalApps.append(origin, next);
        }
        return newPortalApps;
    }

    public List<AppInfo> searchApp(String keyword, String nextId) throws HttpException, DataParserException, UnsupportedEncodingException {
        // The search request runs before any lock is taken, and a null result returns null without
        // touching shared state.
        List<AppInfo> apps = this.api.searchApp(keyword, nextId);
        if (apps != null) {
            try {
                // appInfos is written, so under the portal write lock as in getNew.
                this.portalAppsLocker.writeLock().lock();
                this.grabBookMarksImpl();
                PortalApps newPortalApps = this.transform(apps, null);
                return newPortalApps != null ? newPortalApps.getItems() : null;
            } finally {
                this.portalAppsLocker.writeLock().unlock();
            }
        }
        return null;
    }

    private PortalApps getNewImpl(ExcuteType type, String size) throws NetworkUnusableException, IOException, DataParserException, HttpException {
        PortalApps newPortalApps = this.api.getPortalApps(type, null, size);
        if (newPortalApps != null) {
            // Bookmarks are loaded before transform, so apps already bookmarked are in appInfos
            // and the fresh page reuses their marked instances.
            this.grabBookMarksImpl();
            newPortalApps = this.transform(newPortalApps);
            if (this.portalApps != null) {
                // The existing object is reset in place rather than replaced, so references
                // already returned by getPortalApps see the new contents.
                this.portalApps.reset(newPortalApps);
            } else {
                this.portalApps = newPortalApps;
            }
        }
        return this.portalApps;
    }

    private int getMoreImpl(String size) throws NetworkUnusableException, IOException, DataParserException, HttpException {
        String next = null;
        if (this.portalApps != null) {
            next = this.portalApps.getNext();
        }
        // A "-1" cursor returns 0 without a request. When no page has been loaded, next stays null
        // and the request is made with a null cursor.
        if ("-1".equals(next)) {
            return 0;
        }
        PortalApps newPortalApps = this.api.getPortalApps(ExcuteType.REMOTE_ONLY, next, size);
        if (newPortalApps != null) {
            this.grabBookMarksImpl();
            newPortalApps = this.transform(newPortalApps);
            if (this.portalApps != null) {
                this.portalApps.append(newPortalApps);
            } else {
                this.portalApps = newPortalApps;
            }
            // Returns how many apps this page added, so a 15-item page gives 15; the -1 below
            // means the API returned nothing.
            return newPortalApps.items().size();
        }
        return -1;
    }
}
