package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images into ImageViews in the background through the memory cache. A view shows the
 * result of its latest request only; callbacks run on the main thread, with a null bitmap when
 * loading failed, and not at all for requests that were replaced, cancelled or exited early.
 */
public abstract class ImageWorker {

	/** The request pending for each view, and the views recycled since they were last bound. */
	private static final Map<ImageView, BitmapTask> pending = new WeakHashMap<ImageView, BitmapTask>();
	/**
	 * Weak keys let a discarded view drop out of both maps without an explicit remove.
	 */
	private static final Map<ImageView, Boolean> recycled = new WeakHashMap<ImageView, Boolean>();

	public static class ImageQuery {
		final String source;
		final boolean local;
		final int width;
		final int height;
		final Callback callback;

		ImageQuery(String source, boolean local, int width, int height, Callback callback) {
			this.source = source;
			this.local = local;
			this.width = width;
			this.height = height;
			this.callback = callback;
		}

		String key() {
			// The size is part of the key, so "u#100x80" and "u#0x0" are cached apart.
			return source + "#" + width + "x" + height;
		}

		public interface Callback {
			void handle(ImageQuery query, Bitmap bitmap);
		}
	}

	private final ImageCache imageCache;
	/**
	 * Volatile because doInBackground reads it on a worker thread.
	 */
	protected volatile boolean exitTasksEarly;

	protected ImageWorker(ImageCache imageCache) {
		this.imageCache = imageCache;
	}

	/**
	 * Runs in the background; null when the image cannot be had.
	 */
	protected abstract Bitmap processBitmap(ImageQuery query);

	/**
	 * True makes pending requests stop without loading and drop their results.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
	}

	protected void load(ImageQuery query, ImageView imageView) {
		// The earlier request of this view must not land after this one.
		cancel(imageView);
		recycled.remove(imageView);
		// On a memory hit the image and callback arrive before load returns.
		Bitmap bitmap = imageCache.getBitmapFromMemCache(query.key());
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			if (query.callback != null)
				query.callback.handle(query, bitmap);
		} else {
			BitmapTask task = new BitmapTask(query, imageView);
			// The task is registered before it starts so that onPostExecute can recognise itself
			// as current.
			pending.put(imageView, task);
			task.execute();
		}
	}

	private static void cancel(ImageView imageView) {
		BitmapTask task = pending.remove(imageView);
		// A running processBitmap is not interrupted; its result still enters the memory cache,
		// but the check in onPostExecute keeps it off this view.
		if (task != null)
			task.cancel(false);
	}

	/**
	 * Cancels the loads of every ImageView under the view, clears their images and marks them
	 * recycled.
	 */
	public static void recycleImageViewChilds(View view) {
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			cancel(imageView);
			imageView.setImageDrawable(null);
			recycled.put(imageView, Boolean.TRUE);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				recycleImageViewChilds(group.getChildAt(i));
		}
	}

	/**
	 * Whether an ImageView under the view is still marked recycled; the marks are cleared, so the
	 * views count as live again.
	 */
	public static boolean hasRecycledImageViewChilds(View view) {
		// remove returns the old mark, so checking also clears it.
		if (view instanceof ImageView)
			return recycled.remove(view) != null;
		boolean found = false;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				found |= hasRecycledImageViewChilds(group.getChildAt(i));
		}
		return found;
	}

	private class BitmapTask extends AsyncTask<Void, Void, Bitmap> {
		final ImageQuery query;
		final ImageView imageView;

		BitmapTask(ImageQuery query, ImageView imageView) {
			this.query = query;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			if (exitTasksEarly || isCancelled())
				return null;
			Bitmap bitmap = processBitmap(query);
			// The result is cached even when it will be dropped, so a repeat request hits memory.
			if (bitmap != null)
				imageCache.addBitmapToMemCache(query.key(), bitmap);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A newer request or a cancel replaced this task; the view belongs to that one.
			if (pending.get(imageView) != this)
				return;
			pending.remove(imageView);
			// The task is removed from pending before the early-exit check, so a dropped result
			// leaves no stale entry.
			if (exitTasksEarly)
				return;
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
			// On failure the view keeps its current image and the callback gets null.
			if (query.callback != null)
				query.callback.handle(query, bitmap);
		}
	}
}
