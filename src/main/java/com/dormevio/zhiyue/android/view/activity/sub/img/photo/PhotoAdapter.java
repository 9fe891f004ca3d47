/*
 * Adapts the album's image paths to grid cells, each showing a thumbnail and, if the image is
 * selected, its 1-based position in the selection. The shared selectedImages list is the source of
 * truth, and map is a path-to-position index rebuilt from it after each change. Tapping a cell
 * adds or removes its path (subject to the limit), rebuilds the index, refreshes the grid and then
 * tells imgClicker. resetNumber does the same for taps that come from the strip of chosen images.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.sub.img.ImgClicker;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.ComImgHolder;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.ImgFactory;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.NumberHolder;
import com.dormevio.zhiyue.android.view.activity.utils.ImgSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class PhotoAdapter extends BaseAdapter {

	private ArrayList<String> selectedImages;

	private ArrayList<String> allImages;

	private final int IMG_MAX_SIZE;

	private final ZhiyueScopedImageFetcher imageFetcher;

	private final Activity activity;

	private final ImgSize imgSize;

	/**
	 * Path to its 1-based position in selectedImages; rebuilt by buildMap after every change to
	 * the selection.
	 */
	private final Map<String, Integer> map;
	
	private final ImgClicker imgClicker;
	

	public PhotoAdapter(Activity activity, ZhiyueScopedImageFetcher imageFetcher, ArrayList<String> allImages, ArrayList<String> selectedImages,
			ImgSize imgSize, int imgMaxSize,ImgClicker imgClicker) {
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.allImages = allImages;
		this.selectedImages = selectedImages;
		this.imgSize = imgSize;
		this.IMG_MAX_SIZE = imgMaxSize;
		this.imgClicker = imgClicker;
		map = new HashMap<String, Integer>(selectedImages == null ? 0 : selectedImages.size());
		buildMap();
	}

	public int getCount() {
		return allImages == null ? 0 : allImages.size();
	}

	public Object getItem(int i) {
		return allImages == null ? null : allImages.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = createImgView();
		}
		final NumberHolder holder = (NumberHolder) view.getTag();
		// A recycled cell showing another path gets its old image and number cleared and the new
		// image loaded, while a cell that already shows this path only has its number refreshed.
		if (!getItem(i).equals(holder.getSrc())) {
			holder.setSrc((String) getItem(i));
			clearData(view);
			loadData(holder);
		} else {
			clearNumber(view);
			resetViewNumber(holder);
		}

		return view;
	}

	private void clearData(View view) {
		ImageWorker.recycleImageViewChilds(view);
		clearNumber(view);
	}

	private void clearNumber(View view) {
		NumberHolder holder = (NumberHolder) view.getTag();
		holder.getNumber().setText("");
		holder.getNumber().setVisibility(View.INVISIBLE);
	}



	private void loadData(final NumberHolder holder) {
		imageFetcher.loadLocalImage(holder.getSrc(), imgSize.getWidth(), imgSize.getHeight(), holder.getImg(),
				new ImageWorker.ImageQuery.Callback() {
					// Reads the holder's path when the callback fires, so the number matches
					// whatever path the cell shows by then.
					public void handle(ImageWorker.ImageQuery imageQuery, Bitmap result) {
						resetViewNumber(holder);
					}
				});
	}

	private void resetViewNumber(NumberHolder holder) {
		// Only ever shows a number; callers clear the label first so that unselected images stay
		// blank.
		if(allImages.contains(holder.getSrc())){
		Integer number = map.get(holder.getSrc());
		if (null != number) {
			holder.getNumber().setText("" + number);
			holder.getNumber().setVisibility(View.VISIBLE);
		}
		}
	}

	private View createImgView() {
		View view = activity.getLayoutInflater().inflate(R.layout.photo_item, null);
		final NumberHolder holder = ImgFactory.createNumber(view);
		holder.getItem().setLayoutParams(new RelativeLayout.LayoutParams(imgSize.getWidth(), imgSize.getHeight()));
		holder.getItem().setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// in order to use tag in update method
				view.setTag(holder);
				update(view);
			}
		});
		view.setTag(holder);
		return view;
	}

	/**
	 * An invisible number means the image is not selected yet, so a tap on it is an add.
	 */
	private static boolean isAdd(View number) {
		return number.getVisibility() == View.INVISIBLE;
	}

	/**
	 * With selection [a, b, c] this gives a to 1, b to 2, c to 3; a path listed twice keeps its
	 * later position.
	 */
	private void buildMap() {
		map.clear();
		int size = selectedImages == null ? 0 : selectedImages.size();
		for (int i = 0; i < size; i++) {
			selectedImages.get(i);
			map.put(selectedImages.get(i), i + 1);
		}
	}
	
	/**
	 * Handles a tap on a strip thumbnail whose holder is a ComImgHolder; after the change the grid
	 * is rebuilt, so the grid cells show the new numbering.
	 */
	public void resetNumber(View view) {
		final ComImgHolder holder = (ComImgHolder) view.getTag();
		if (isAdd(holder.getNumber())) {
			// Once the selection already holds IMG_MAX_SIZE paths, a further add only shows a
			// notice with the limit.
			if (selectedImages.size() >= IMG_MAX_SIZE) {
				Notice.notice(activity, "图片不能大于" + IMG_MAX_SIZE + "张");
				return;
			}
			selectedImages.add(holder.getSrc());
			holder.getNumber().setText("" + selectedImages.size());
			holder.getNumber().setVisibility(View.VISIBLE);
		} else {
			selectedImages.remove(holder.getSrc());
			holder.getNumber().setText("");
			holder.getNumber().setVisibility(View.INVISIBLE);
		}

		// After removing b from [a, b, c], the rebuilt map gives c the number 2, and the refresh
		// redraws every visible cell with it.
		buildMap();
		super.notifyDataSetChanged();
	}

	private void update(View view) {
		NumberHolder holder = (NumberHolder) view.getTag();

		if (isAdd(holder.getNumber())) {
			if (selectedImages.size() >= IMG_MAX_SIZE) {
				Notice.notice(activity, "图片不能大于" + IMG_MAX_SIZE + "张");
				// Returning here also skips imgClicker, so the strip is left unchanged when the
				// limit blocks an add.
				return;
			}
			selectedImages.add(holder.getSrc());
			holder.getNumber().setText("" + selectedImages.size());
			holder.getNumber().setVisibility(View.VISIBLE);
		} else {
			selectedImages.remove(holder.getSrc());
			clearNumber(view);
		}

		buildMap();
		super.notifyDataSetChanged();
		// Runs after the number's visibility has changed, so the listener can tell from it whether
		// this tap added or removed the image.
		imgClicker.click(view);
	}

}
