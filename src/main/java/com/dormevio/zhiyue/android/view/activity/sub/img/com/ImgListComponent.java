/*
 * Keeps a horizontal strip of the currently chosen images: each path becomes a numbered thumbnail
 * in the post_img_holder layout, with numbers running 1..n in strip order. Tapping a thumbnail
 * removes it from the strip and then passes the tapped view to every registered clicker, so other
 * views can follow the removal. Loaded bitmaps are cached by path and recycled together through
 * recycle(). The footer view can be collapsed with hide() and restored to its original height with
 * show().
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.com;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.sub.img.ImgClicker;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.ComImgHolder;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.ImgFactory;
import com.dormevio.zhiyue.android.view.activity.utils.ImgSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImgListComponent {

	private final Activity activity;
	/**
	 * Filled only by the fetch callback in loadData and keyed by image path; recycle() recycles
	 * the entries but leaves them in the map, and loadData refetches any recycled entry.
	 */
	private final HashMap<String, Bitmap> bitmapCache;

	private final LinearLayout imgList;
	private final ZhiyueScopedImageFetcher imageFetcher;

	private final ArrayList<ImgClicker> clickers = new ArrayList<ImgClicker>(4);

	private final View footer;

	private final ImgSize imgSize;

	/**
	 * hide() writes 0 into the footer's layout params, which at construction are this same object,
	 * so the original height is kept separately in initHeight for show() to restore.
	 */
	private final ViewGroup.LayoutParams initLayoutParams;

	private final int initHeight;

	public ImgListComponent(Activity activity, ZhiyueScopedImageFetcher imageFetcher, int imgMaxSize) {
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.footer = activity.findViewById(R.id.footer);

		this.bitmapCache = new HashMap<String, Bitmap>(imgMaxSize);
		this.imgList = (LinearLayout) activity.findViewById(R.id.post_img_holder);
		this.imgSize = new ImgSize(getSize());
		this.initLayoutParams = footer.getLayoutParams();
		this.initHeight = initLayoutParams.height;
	}

	public void addClicker(ImgClicker clicker) {
		this.clickers.add(clicker);
	}

	public void recycle() {

		for (Map.Entry<String, Bitmap> entry : bitmapCache.entrySet()) {
			Bitmap bitmap = entry.getValue();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}

	}

	public void addView(String src) {
		final View view = createImgView();
		final ComImgHolder holder = (ComImgHolder) view.getTag();
		holder.setSrc(src);
		// The label is computed before the view is added, so with two thumbnails already present
		// the new one shows "3".
		holder.getNumber().setText("" + (imgList.getChildCount() + 1));

		holder.getItem().setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The view is removed before the clickers run, and the holder is set as the tag of
				// the tapped item view so clickers can read its path and number.
				deleteView(holder.getSrc());
				view.setTag(holder);
				for (ImgClicker clicker : clickers) {
					clicker.click(view);
				}
			}
		});

		holder.getItem().setLayoutParams(new RelativeLayout.LayoutParams(imgSize.getWidth(), imgSize.getHeight()));
		view.setPadding(8, 0, 8, 0);
		loadData(view);
		imgList.addView(view);
	}

	public void deleteAll() {
		imgList.removeAllViews();
	}

	public void deleteView(String src) {
		int index = getIndex(src);
		if (-1 != index) {
			imgList.removeViewAt(index);
			// Only views after the removed position change place, so renumbering starts at that
			// index.
			resetNumbers(index);
		}
	}

	public void hide() {
		footer.setVisibility(View.INVISIBLE);
		// Zero height stops the invisible footer from still taking up space in the layout.
		footer.getLayoutParams().height = 0;
	}

	public void show() {
		footer.setVisibility(View.VISIBLE);
		initLayoutParams.height = initHeight;
		footer.setLayoutParams(initLayoutParams);
	}

	private void resetNumbers(int index) {
		for (int i = index; i < imgList.getChildCount(); i++) {
			View view = imgList.getChildAt(i);
			ComImgHolder holder = (ComImgHolder) view.getTag();
			holder.getNumber().setText("" + (i + 1));
		}
	}

	private int getIndex(String src) {

		for (int i = 0; i < imgList.getChildCount(); i++) {
			View view = imgList.getChildAt(i);
			ComImgHolder holder = (ComImgHolder) view.getTag();
			// The src argument must be non-null; it is trimmed before comparing, and only the
			// first matching thumbnail's index is returned.
			if (holder.getSrc().equals(src.trim())) {
				return i;
			}
		}
		return -1;
	}

	private View createImgView() {
		View view = activity.getLayoutInflater().inflate(R.layout.photo_item, null);
		ComImgHolder holder = ImgFactory.createCom(view);
		view.setTag(holder);
		return view;
	}

	/**
	 * Divides the usable width into four columns, e.g. 720 px max width and 16 px padding give
	 * (720 - 32) / 4 = 172.
	 */
	private int getSize() {
		int maxWidth = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getMaxWidthPixels();
		int padding = activity.getResources().getDimensionPixelSize(R.dimen.photo_padding);
		int rest = maxWidth - padding * 2;
		return rest / 4;
	}

	private void loadData(final View view) {
		final ComImgHolder holder = (ComImgHolder) view.getTag();
		holder.getItem().setLayoutParams(new RelativeLayout.LayoutParams(imgSize.getWidth(), imgSize.getHeight()));
		// A cached bitmap that is still usable is shown at once; otherwise the image is fetched at
		// thumbnail size and cached when the callback fires.
		Bitmap bitmap = bitmapCache.get(holder.getSrc());
		if (null != bitmap && !bitmap.isRecycled()) {
			holder.getImg().setImageBitmap(bitmap);
		} else {

			imageFetcher.loadLocalImage(holder.getSrc(), imgSize.getWidth(), imgSize.getHeight(), holder.getImg(),
					new ImageWorker.ImageQuery.Callback() {
						public void handle(ImageWorker.ImageQuery image, Bitmap bitmap) {
							bitmapCache.put(holder.getSrc(), bitmap);
						}
					});
		}
	}

}
