/*
 * Keeps the latest app counts and a persisted map of clips flagged as modified. New counts, from
 * the API or a caller, go through setNewAppCounts. It compares them with the previous counts,
 * taken from memory or else from userSettings, merges the clips reported as changed into
 * modifiedClips, and saves both as JSON. Callers then query or clear flags per clip id with
 * isClipModified and clearModifiedClip, and every change to the map is written back at once. A
 * single read/write lock guards appCounts and modifiedClips.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class AppCountsManager {
	final ZhiyueApi api;
	final UserSettings userSettings;
	AppCounts appCounts;
	ReentrantReadWriteLock rwAppCountLocker = new ReentrantReadWriteLock();
	/**
	 * Maps a clip id to the value returned by AppCounts.clipModified; it is loaded in the
	 * constructor and is never null afterwards.
	 */
	Map<String, String> modifiedClips;

	/**
	 * Wraps the map in a named field so it is written to and parsed from a JSON object.
	 */
	public static class ModifiedClips {
		Map<String, String> modifiedClips;

		public Map<String, String> getModifiedClips() {
			return modifiedClips;
		}

		public void setModifiedClips(Map<String, String> modifiedClips) {
			this.modifiedClips = modifiedClips;
		}
	}

	public AppCountsManager(ZhiyueApi api, UserSettings userSettings) {
		super();
		this.api = api;
		this.userSettings = userSettings;
		modifiedClips = getStoredModifiedClips();
		if (modifiedClips == null)
			modifiedClips = new HashMap<String, String>();
	}

	public void storeAppCounts() {
		try {
			rwAppCountLocker.readLock().lock();
			String json = JsonWriter.writeValue(appCounts);
			userSettings.setAppCount(json);
		} catch (JsonFormaterException e) {
			e.printStackTrace();
		} finally {
			rwAppCountLocker.readLock().unlock();
		}
	}

	/**
	 * Returns the fetched counts even when they are null; in that case nothing in memory or
	 * storage changes.
	 */
	public AppCounts reloadAppCounts() throws HttpException,
			DataParserException {
		AppCounts appCounts = api.getAppCounts();
		if (appCounts != null)
			setNewAppCounts(appCounts);

		return appCounts;
	}

	public boolean isClipModified(String clipId) {
		try {
			rwAppCountLocker.readLock().lock();
			return modifiedClips.containsKey(clipId);
		} finally {
			rwAppCountLocker.readLock().unlock();
		}
	}

	public void clearModifiedClip(String clipId) {
		try {
			rwAppCountLocker.writeLock().lock();
			modifiedClips.remove(clipId);
			storeModifiedClips();
		} finally {
			rwAppCountLocker.writeLock().unlock();
		}
	}

	public void setNewAppCounts(AppCounts appCounts) {
		try {
			rwAppCountLocker.writeLock().lock();
			AppCounts oldAppCounts;
			// Before the first update in memory, the stored counts serve as the baseline, so the
			// comparison uses the last saved counts.
			if (this.appCounts == null) {
				oldAppCounts = getStoredAppCounts();
			} else {
				oldAppCounts = this.appCounts;
			}
			this.appCounts = appCounts;

			// With no previous counts at all, no clip is flagged and the new counts simply become
			// the baseline.
			if (oldAppCounts != null) {
				Map<String, String> modified = this.appCounts.clipModified(oldAppCounts);
				if (modified != null && modified.size() > 0)
					mergeModifiedClips(modified);
			}
			try {
				String json = JsonWriter.writeValue(appCounts);
				userSettings.setAppCount(json);
			} catch (JsonFormaterException e) {
				e.printStackTrace();
			}
		} finally {
			rwAppCountLocker.writeLock().unlock();
		}
	}

	public AppCounts getAppCounts() {
		try {
			// Takes the write lock, not the read lock, because the first call may load the stored
			// counts into the field.
			rwAppCountLocker.writeLock().lock();
			if (appCounts == null) {
				appCounts = getStoredAppCounts();
			}
			return appCounts;
		} finally {
			rwAppCountLocker.writeLock().unlock();
		}
	}

	/**
	 * A key that is already present gets the newer value. This runs only under the write lock,
	 * from setNewAppCounts.
	 */
	private void mergeModifiedClips(Map<String, String> newModifiedClip) {
		for (Map.Entry<String, String> entry : newModifiedClip.entrySet()) {
			modifiedClips.put(entry.getKey(), entry.getValue());
		}
		storeModifiedClips();
	}

	private void storeModifiedClips() {
		ModifiedClips json = new ModifiedClips();
		json.modifiedClips = this.modifiedClips;
		try {
			String jsonString = JsonWriter.writeValue(json);
			userSettings.setModifiedClips(jsonString);
		} catch (JsonFormaterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for blank or unparsable storage, and the constructor turns that into an empty
	 * map.
	 */
	private Map<String, String> getStoredModifiedClips() {
		String json = userSettings.getModifiedClips();
		if (StringUtils.isNotBlank(json)) {
			ModifiedClips object;
			try {
				object = JsonParser.getValueEx(json, ModifiedClips.class);
				if (object != null)
					return object.getModifiedClips();
			} catch (DataParserException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private AppCounts getStoredAppCounts() {
		String json = userSettings.getAppCount();
		if (StringUtils.isNotBlank(json)) {
			try {
				return JsonParser.getValueEx(json, AppCounts.class);
			} catch (DataParserException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
