/*
 * Runs one MediaStore query on a background thread, folds its rows into albums, and passes them to
 * the callback on the main thread.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.album;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures from MediaStore and groups them by album (bucket), newest first. The
 * list handed to the callback is empty, never null, when there are none.
 */
class LoadLocalImgsTask extends AsyncTask<Void, Void, List<AlbumItem>> {

	public interface Callback {
		void handle(List<AlbumItem> albumItems);
	}

	private final Activity activity;
	private final Callback callback;

	public LoadLocalImgsTask(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	protected List<AlbumItem> doInBackground(Void... params) {
		// Insertion order is kept, so albums come out in the order of their newest image.
		Map<String, AlbumItem> albums = new LinkedHashMap<String, AlbumItem>();
		// Column 0 is the file path and column 1 the bucket name; the descending DATE_MODIFIED
		// sort makes each album's first path, its cover, its newest image.
		Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null,
				null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				// A cancelled task stops reading early; AsyncTask then calls onCancelled instead
				// of onPostExecute, so the callback is not reached.
				while (cursor.moveToNext() && !isCancelled()) {
					String path = cursor.getString(0);
					String name = cursor.getString(1);
					// Rows without a path are skipped, so each album holds at least one image and
					// getCoverImgSrc finds something at index 0.
					if (path == null)
						continue;
					AlbumItem album = albums.get(name);
					if (album == null) {
						album = new AlbumItem(name);
						albums.put(name, album);
					}
					album.getImgList().add(path);
				}
			} finally {
				cursor.close();
			}
		}
		return new ArrayList<AlbumItem>(albums.values());
	}

	@Override
	protected void onPostExecute(List<AlbumItem> albumItems) {
		callback.handle(albumItems);
	}
}
