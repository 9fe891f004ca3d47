/*
 * Reads and writes each DraftType's draft text under type.name() in one FileStorage; no parsing
 * happens here.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.FileStorage;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.AppSettings;

import java.io.IOException;

/**
 * 草稿箱：每种草稿一个文件，放在 draft 下
 */
public class DraftProvider {
	private final FileStorage storage;

	public DraftProvider(SystemManagers systemManagers) {
		storage = new FileStorage(FileStorage.cacheDir(systemManagers, AppSettings.CACHE_DRAFT_DIR,
				DraftType.values().length));
	}

	public String getDraftHistory(DraftType type) throws IOException {
		return storage.read(type.name());
	}

	public void storeDraft(String history, DraftType type) throws IOException {
		// Uses the same type.name() key as getDraftHistory, so text stored for one type is read
		// back only for that type.
		storage.store(type.name(), history);
	}
}
