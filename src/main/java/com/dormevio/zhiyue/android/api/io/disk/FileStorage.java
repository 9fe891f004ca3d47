/*
 * Keeps string values as UTF-8 files named by their keys in the directory that the StorageConfig
 * gives, and caps how many files that directory holds. store writes first and evicts afterwards;
 * read returns the whole file. Subclasses only choose the key names.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件缓存：每个键一个文件，放在 getRootDir() 下。文件数超过 getMaxItems() 时删去最早写入的一个，
 * 名为 "list" 的文件除外（清缓存时也保留它）。
 */
public class FileStorage {
	static final String LIST = "list";

	private final StorageConfig config;

	public FileStorage(StorageConfig config) {
		this.config = config;
	}

	/**
	 * 缓存目录 getAppCacheDir()/name，每次取用时创建
	 */
	public static StorageConfig cacheDir(final SystemManagers systemManagers, final String name, final int maxItems) {
		return new StorageConfig() {
			@Override
			public File getRootDir() {
				// The directory is created on each call when it is missing, so a cleared cache
				// directory is rebuilt on the next store or read.
				File f = new File(systemManagers.getAppCacheDir(), name);
				if (!f.exists())
					f.mkdirs();
				return f;
			}

			@Override
			public int getMaxItems() {
				return maxItems;
			}
		};
	}

	public void store(String key, String content) throws IOException {
		File dir = config.getRootDir();
		OutputStream out = new FileOutputStream(new File(dir, key));
		try {
			// An existing file with the same key is overwritten, which also renews its
			// modification time for eviction.
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}

		// Eviction counts every file, including "list" and the new one, but picks the oldest only
		// among the others, and removes at most one file per store. With a maximum of 3 and the
		// files list, a, b and a new c, the count is 4, so the older of a and b is deleted.
		File[] files = dir.listFiles();
		// If the directory cannot be listed, eviction is skipped.
		if (files == null)
			return;
		File oldest = null;
		int count = 0;
		for (File f : files) {
			if (f.isFile()) {
				count++;
				if (!f.getName().equals(key) && !f.getName().equals(LIST)
						&& (oldest == null || f.lastModified() < oldest.lastModified()))
					oldest = f;
			}
		}
		if (count > config.getMaxItems() && oldest != null)
			oldest.delete();
	}

	/**
	 * 没有缓存时返回 null
	 */
	public String read(String key) throws IOException {
		File f = new File(config.getRootDir(), key);
		if (!f.exists())
			return null;
		InputStream in = new FileInputStream(f);
		try {
			return IOUtils.toString(in, "UTF-8");
		} finally {
			in.close();
		}
	}
}
