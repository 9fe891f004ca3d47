/*
 * Builds the image screen's two linked views: the album grid driven by PhotoAdapter and the strip
 * of chosen images from ImgListComponent. It fills the strip from the starting selection, then
 * connects the two in both directions. A grid tap updates the selection and adds or removes the
 * matching strip thumbnail, and a strip tap removes its thumbnail and then makes the adapter
 * update the selection and the grid numbers.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.photo;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.sub.img.ImgClicker;
import com.dormevio.zhiyue.android.view.activity.sub.img.com.ImgListComponent;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.NumberHolder;
import com.dormevio.zhiyue.android.view.activity.utils.ImgSize;

import java.util.ArrayList;

class PhotoDataController {

	private final GridView grid;

	private final PhotoAdapter adapter;

	private final ImgListComponent imgListComponent;

	private final Activity activity;
	
	/**
	 * Receives strip taps after the thumbnail has already been removed, and hands the tapped view
	 * to the adapter to update the selection.
	 */
	private final ImgClicker clicker = new ImgClicker(){

		@Override
		public void click(View view) {
			adapter.resetNumber(view);			
		}};

	public PhotoDataController(Activity activity, ZhiyueScopedImageFetcher imageFetcher, ArrayList<String> allImages, ArrayList<String> selectedImages,final int imgMaxSize) {

		this.activity = activity;
		
		// NOTICE: it will change selectedImages to reflect user's operation,
		// allImages remain in it's initialization status.
		imgListComponent = new ImgListComponent(activity, imageFetcher, imgMaxSize);
		imgListComponent.addClicker(clicker);

		// selectedImages must be non-null; adding in list order makes the strip numbers match the
		// positions the grid shows.
		for (String img : selectedImages) {
			imgListComponent.addView(img);
		}

		ImgClicker imgClicker = new ImgClicker() {
			public void click(View view) {

				NumberHolder holder = (NumberHolder) view.getTag();
				// Checked after the adapter has updated the cell, so a visible number means the
				// tap just added the image, the opposite of the adapter's own isAdd.
				if (isAdd(holder.getNumber())) {
					imgListComponent.addView(holder.getSrc());
				} else {
					imgListComponent.deleteView(holder.getSrc());
				}
			}
		};
		this.adapter = new PhotoAdapter(activity, imageFetcher, allImages, selectedImages, new ImgSize(getSize()), imgMaxSize,imgClicker);
		this.grid = (GridView) activity.findViewById(R.id.photo_grid);
		grid.setAdapter(adapter);
	}

	public void recycle() {
		ImageWorker.recycleImageViewChilds(grid);
		imgListComponent.recycle();
	}

	/**
	 * Same four-column rule as the strip, e.g. (720 - 2 * 16) / 4 = 172 for the grid cells.
	 */
	private int getSize() {
		int maxWidth = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getMaxWidthPixels();
		int padding = activity.getResources().getDimensionPixelSize(R.dimen.photo_padding);

		int rest = maxWidth - padding * 2;
		return rest / 4;
	}

	private static boolean isAdd(View number) {
		return number.getVisibility() == View.VISIBLE;
	}

}
