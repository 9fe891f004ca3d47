package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;

/**
 * One screen's image loader over the app's ZhiyueImageFetcher and its caches; setExitTasksEarly
 * acts on this screen's requests only. Image ids become urls through ZhiyueUrl.genImageUrlString.
 */
public class ZhiyueScopedImageFetcher extends ImageWorker {

	private final ZhiyueImageFetcher fetcher;

	public ZhiyueScopedImageFetcher(ZhiyueImageFetcher fetcher) {
		// The cache is shared with every screen, so another screen's load can give a memory hit
		// here.
		super(fetcher.getImageCache());
		this.fetcher = fetcher;
	}

	@Override
	protected Bitmap processBitmap(ImageQuery query) {
		return fetcher.processBitmap(query);
	}

	/**
	 * The image at its original size.
	 */
	public void loadImage(String imageId, ImageView imageView) {
		// The query size stays 0, so decoding is bounded by the screen size.
		loadImageByUrl(ZhiyueUrl.genImageUrlString(imageId, "0"), imageView, null);
	}

	public void loadImage(String imageId, int width, int height, ImageView imageView) {
		loadImage(imageId, width, height, imageView, null);
	}

	public void loadImage(String imageId, int width, int height, ImageView imageView, ImageQuery.Callback callback) {
		loadImageByUrl(ZhiyueUrl.genImageUrlString(imageId, width, height), width, height, imageView, callback);
	}

	public void loadImageByUrl(String url, ImageView imageView, ImageQuery.Callback callback) {
		loadImageByUrl(url, 0, 0, imageView, callback);
	}

	public void loadImageByUrl(String url, int width, int height, ImageView imageView, ImageQuery.Callback callback) {
		// Urls always go through the disk cache.
		load(new ImageQuery(url, false, width, height, callback), imageView);
	}

	public void loadLocalImage(String path, int width, int height, ImageView imageView, ImageQuery.Callback callback) {
		// The path is decoded where it lies and is not copied into the disk cache.
		load(new ImageQuery(path, true, width, height, callback), imageView);
	}

	/**
	 * Downloads the url into the disk cache in the background, unless this screen exits early.
	 */
	public void loadImageToLocal(final String url) {
		// This task belongs to no view, so nothing can cancel or replace it; exitTasksEarly is
		// checked once, before the download.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (!exitTasksEarly)
					fetcher.downloadToDisk(url);
				return null;
			}
		}.execute();
	}

	public void flushCache() {
		// This trims the disk cache shared by every screen.
		fetcher.flushCache();
	}
}
