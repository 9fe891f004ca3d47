package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片缓存: decoded bitmaps in memory (an LRU of an eighth of the heap) and downloaded files on
 * disk. The file of an image url is <dir>/<hashKeyForDisk(url)>.jpg; flush trims the disk cache
 * to DISK_CACHE_SIZE, least recently used first.
 */
public class ImageCache {

	/**
	 * 50 MiB, which is 52,428,800 bytes, counted over the file lengths in flush.
	 */
	private static final long DISK_CACHE_SIZE = 50 * 1024 * 1024;

	private final File dir;
	/**
	 * The limit is in bytes: an eighth of the heap limit, capped to int. A 256 MiB heap gives 32
	 * MiB.
	 */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// This is counted in bytes so it is measured in the same unit as the cache limit.
			return value.getRowBytes() * value.getHeight();
		}
	};

	public ImageCache(File dir) {
		this.dir = dir;
	}

	/**
	 * Bitmaps that a caller recycled count as missing.
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null && bitmap.isRecycled()) {
			memoryCache.remove(key);
			return null;
		}
		return bitmap;
	}

	public void addBitmapToMemCache(String key, Bitmap bitmap) {
		memoryCache.put(key, bitmap);
	}

	public File getDiskCacheFile(String url) {
		// The directory must exist before a download writes its temporary file next to the
		// returned one.
		dir.mkdirs();
		return new File(dir, hashKeyForDisk(url) + ".jpg");
	}

	public void clearMemCache() {
		memoryCache.evictAll();
	}

	public void clearCache() {
		clearMemCache();
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}

	public void flush() {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		// Newest first, so the files kept are the most recently used ones. downloadToDisk touches
		// a file's time on every hit.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		long size = 0;
		for (File f : files) {
			size += f.length();
			// Once the running total passes the limit, the file that crossed it and every older
			// one are deleted. For example, with 30 MiB then 25 MiB, the second file is deleted.
			if (size > DISK_CACHE_SIZE)
				f.delete();
		}
	}

	/**
	 * The hex MD5 of the key.
	 */
	public static String hashKeyForDisk(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest(key.getBytes())) {
				// Two lowercase hex digits per byte, high nibble first, giving 32 characters for
				// the 16 digest bytes.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The fallback name is the decimal hashCode of the key, which may carry a minus sign.
			return String.valueOf(key.hashCode());
		}
	}
}
