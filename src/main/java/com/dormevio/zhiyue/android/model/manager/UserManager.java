/*
 * Caches the current User, built from ZhiyueApi.userMe or set directly, for the rest of the model
 * layer. Reads and writes of that user go through read-write locks, so a query in progress blocks
 * readers of userLocker until the new user is in place.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

/**
 * Holds the signed-in user; queryUser, setUser and getUser use userLocker, while getVendors uses
 * vendorLocker.
 */
public class UserManager {
    final ZhiyueApi api;
    User user;
    ReentrantReadWriteLock userLocker = new ReentrantReadWriteLock();
    AppClipManager appClipManager;
    ReentrantReadWriteLock vendorLocker = new ReentrantReadWriteLock();

    public UserManager(ZhiyueApi api, AppClipManager appClipManager) {
        this.api = api;
        this.appClipManager = appClipManager;
    }

    /**
     * When the response carries navigation data, it also replaces the app clips, with navi
     * passed through to ClipMetaList.
     */
    public User queryUser(ExcuteType excuteType, boolean navi) throws HttpException, DataParserException, NetworkUnusableException, IOException {
        try {
            this.userLocker.writeLock().lock();
            // The API call runs while the write lock is held, so getUser callers wait until the
            // request finishes.
            VoUserMe voUserMe = this.api.userMe(excuteType);
            if (voUserMe != null) {
                this.user = new User(voUserMe);
                if (voUserMe.getNavi() != null) {
                    ClipMetaList metaList = new ClipMetaList(voUserMe.getNavi(), navi);
                    this.appClipManager.setAppClips(metaList);
                }
            }
            // A null response keeps the previous user, which may itself be null, and returns it.
            return this.user;
        } finally {
            this.userLocker.writeLock().unlock();
        }

    }

    public void setUser(User newUser) {
        try {
            this.userLocker.writeLock().lock();
            // A null argument is ignored, so setUser cannot clear the cached user.
            if (newUser != null) {
                this.user = newUser;
            }
        } finally {
            this.userLocker.writeLock().unlock();
        }

    }

    public User getUser() {
        try {
            this.userLocker.readLock().lock();
            return this.user;
        } finally {
            this.userLocker.readLock().unlock();
        }
    }

    public Vendors getVendors() {
        try {
            this.vendorLocker.readLock().lock();
            // Returns null when no user has been loaded or set yet.
            return this.user != null ? this.user.getVendors() : null;
        } finally {
            this.vendorLocker.readLock().unlock();
        }
    }
}
