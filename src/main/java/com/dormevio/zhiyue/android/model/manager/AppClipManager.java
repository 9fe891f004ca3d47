/*
 * Keeps the app's clip list behind one read/write lock and decides when to replace it.
 * queryAppClips fetches from the API only while the list is empty. checkAndUpdateAppClips takes
 * either the startup list or a fresh remote fetch and passes it to replace. replace keeps the
 * current list unless the new one is non-null and not equal to it.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.exception.GetAppClipsFailedException;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class AppClipManager {
	final ZhiyueApi api;
	/**
	 * Guards appClips and startupAppClips: the getter takes the read lock, and every method that
	 * can change either field takes the write lock.
	 */
	ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
	ClipMetaList appClips;
	ClipMetaList startupAppClips = null;
	static final String TAG = "AppClipManager";

	public AppClipManager(ZhiyueApi api) {
		super();
		this.api = api;
	}


	public ClipMetaList getAppClips() {
		try {
			rwLocker.readLock().lock();
			return appClips;
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	public void setAppClips(ClipMetaList appClips) {
		try {
			rwLocker.writeLock().lock();
			this.appClips = appClips;
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	/**
	 * The list is applied at once through replace, so a null argument clears startupAppClips but
	 * leaves appClips as it was.
	 */
	public boolean setStartupAppClips(ClipMetaList appClips) {
		try {
			rwLocker.writeLock().lock();
			this.startupAppClips = appClips;
			replace(startupAppClips);
		} finally {
			rwLocker.writeLock().unlock();
		}
		return false;
	}

	public boolean setComplierAppClips(ClipMetaList appClips) {
		try {
			rwLocker.writeLock().lock();
			// Only fills an empty list: an existing appClips is never overwritten here, and a null
			// argument changes nothing.
			if (this.appClips == null && appClips != null) {
				this.appClips = appClips;
			}
		} finally {
			rwLocker.writeLock().unlock();
		}
		return false;
	}
	
	public ClipMetaList queryAppClips(ContentProviderTemplateMethod.ExcuteType type, boolean noDrawerMenu)
			throws GetAppClipsFailedException, HttpException,
			DataParserException, NetworkUnusableException, IOException {

		try {
			// Takes the write lock because the list may be filled lazily, and holds it across the
			// API call so concurrent callers wait rather than fetch twice.
			rwLocker.writeLock().lock();
			if (appClips == null) {
				ClipMetaList newApplist = api.getAppClips(type,noDrawerMenu);
				if (newApplist == null)
					throw new GetAppClipsFailedException("get AppClips failed");
				appClips = newApplist;
			}
			return appClips;
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	/**
	 * @return true if the stored clips were replaced
	 */
	public boolean checkAndUpdateAppClips(boolean noDrawerMenu) {

		try {
			rwLocker.writeLock().lock();
			ClipMetaList newAppClips = null;
			
			// Fetch failures are printed and swallowed, which leaves newAppClips null, so replace
			// returns false and the stored list is kept.
			if (startupAppClips != null) {
				newAppClips = startupAppClips;
			} else {
				try {
					newAppClips = api.getAppClips(ContentProviderTemplateMethod.ExcuteType.REMOTE, noDrawerMenu);
				} catch (DataParserException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (NetworkUnusableException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			return replace(newAppClips);
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	/**
	 * Returns true only when the list was actually swapped: null input is ignored and an equal
	 * list is kept. Callers must hold the write lock.
	 */
	private boolean replace(ClipMetaList newAppClips) {
		boolean result = false;
		if (newAppClips != null) {
			Log.d(TAG, "appClips = " + appClips);
			if (appClips != null) {
				Log.d(TAG, "appClips.size() = " + appClips.size());
				Log.d(TAG, "newAppClips.size() = " + newAppClips.size());
			}
			if (appClips == null || !newAppClips.equals(appClips)) {
				Log.d(TAG, "not equal");
				appClips = newAppClips;
				result = true;
			}
		}
		return result;
	}
}
