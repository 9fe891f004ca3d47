package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.IOUtils;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's image loader: it downloads image urls into the disk cache under
 * SystemManagers.getAppImageDir() and decodes them; the screens use it through
 * ZhiyueScopedImageFetcher. A size of 0 means the screen size.
 */
public class ZhiyueImageFetcher {

	private static final String TAG = "ZhiyueImageFetcher";

	private final ImageCache imageCache;
	private final DisplayMetrics displayMetrics;

	public ZhiyueImageFetcher(SystemManagers systemManagers) {
		imageCache = new ImageCache(systemManagers.getAppImageDir());
		displayMetrics = systemManagers.getDisplayMetrics();
	}

	ImageCache getImageCache() {
		return imageCache;
	}

	/**
	 * Local sources are decoded from their path directly; remote ones go through the disk cache
	 * first.
	 */
	Bitmap processBitmap(ImageWorker.ImageQuery query) {
		String path = query.source;
		if (!query.local) {
			File file = downloadToDisk(query.source);
			if (file == null)
				return null;
			path = file.getPath();
		}
		// A size of 0 or less falls back to the screen dimension.
		return ImageResizer.decodeSampledBitmapFromFile(path,
				query.width > 0 ? query.width : displayMetrics.widthPixels,
				query.height > 0 ? query.height : displayMetrics.heightPixels);
	}

	/**
	 * The cached file of the url, downloaded first when missing; null when the download fails.
	 */
	File downloadToDisk(String url) {
		File file = imageCache.getDiskCacheFile(url);
		if (file.exists()) {
			// Touching the file keeps it among the newest, so flush keeps it.
			file.setLastModified(System.currentTimeMillis());
			return file;
		}
		// The temporary name carries the thread id, so two threads fetching one url write to
		// separate files. The final name appears only through the rename of a finished download.
		File tmp = new File(file.getPath() + "." + Thread.currentThread().getId());
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// A status other than 200 leaves nothing on disk.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
				IOUtils.copy(in, out);
			}
			tmp.renameTo(file);
			// The existence check decides the result, so a file another thread put in place first
			// still counts.
			return file.exists() ? file : null;
		} catch (IOException e) {
			Log.d(TAG, "download " + url + " failed: " + e);
			return null;
		} finally {
			// This runs on every path; after a successful rename the temporary file is already
			// gone.
			tmp.delete();
			if (conn != null)
				conn.disconnect();
		}
	}

	public void flushCache() {
		imageCache.flush();
	}

	/**
	 * Frees the memory cache and trims the disk cache.
	 */
	public void closeCache() {
		// Only memory is cleared; files over the limit are trimmed, and the rest stay.
		imageCache.clearMemCache();
		imageCache.flush();
	}

	public void clearCacheDirectly() {
		imageCache.clearCache();
	}
}
