/*
 * Shows an album as a selectable image grid with a strip of the chosen images, and returns the
 * chosen paths to the caller. The caller passes the album's paths, the already chosen paths, a
 * maximum count and the album name as extras. Leaving by finish() returns RESULT_OK, and the
 * header's jumper returns JUMP; both put the same chosen list in the result after recycling
 * bitmaps.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;

import java.util.ArrayList;

public class PhotoActivity extends ZhiyueActivity {

	private static final String ALBUM_IMAGES = "albumImages";

	/**
	 * Used as the selection limit when the caller sends no NEEDMAX extra.
	 */
	private static final int DEFAULT_MAX_SIZE = 9;

	public final static String SELECTED_IMAGES = "selectedImage";

	private static final String NEEDMAX = "needMax";

	private static final String ALBUM_NAME = "albumName";

	/**
	 * Result code that tells the caller the user jumped straight on, as opposed to RESULT_OK for a
	 * plain return.
	 */
	public final static int JUMP = 100;

	private ArrayList<String> albumImages;

	private ArrayList<String> selectedImages;

	private PhotoHeaderController headerController;

	private PhotoDataController dataController;

	public static void startForResult(Activity context, int needMax, ArrayList<String> image, int requestCode, ArrayList<String> allImgs, String albumName) {
		Intent intent = new Intent(context, PhotoActivity.class);
		intent.putStringArrayListExtra(SELECTED_IMAGES, image);
		intent.putExtra(NEEDMAX, needMax);
		intent.putStringArrayListExtra(ALBUM_IMAGES, allImgs);
		intent.putExtra(ALBUM_NAME, albumName);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo);

		Intent intent = getIntent();
		this.albumImages = intent.getStringArrayListExtra(ALBUM_IMAGES);
		this.selectedImages = intent.getStringArrayListExtra(SELECTED_IMAGES);

		ZhiyueScopedImageFetcher imageFetcher = ((ZhiyueApplication) this.getApplication())
				.createScopedImageFetcher();

		int imgMaxSize = intent.getIntExtra(NEEDMAX, DEFAULT_MAX_SIZE);
		// The controller and its adapter edit this same selectedImages list in place, so the
		// result built on exit reflects every add and remove.
		this.dataController = new PhotoDataController(this, imageFetcher, albumImages, selectedImages ,imgMaxSize);

		PhotoHeaderController.Jumper jumper = createToArticlePage();
		this.headerController = new PhotoHeaderController(this, intent.getStringExtra(ALBUM_NAME), jumper);

	}
	
	@Override
	public void finish() {
		// Any finish, including the back key's default, goes through toAlbum so the selection is
		// always returned.
		toAlbum();		
	}

	private void toAlbum() {

		dataController.recycle();
		Intent intent = new Intent();
		intent.putStringArrayListExtra(SELECTED_IMAGES, selectedImages);
		setResult(Activity.RESULT_OK, intent);
		// Calls the superclass directly because calling finish() here would re-enter the override
		// and recurse.
		super.finish();
	}

	private void toArticlePage() {
		
		dataController.recycle();
		Intent intent = new Intent();
		intent.putStringArrayListExtra(SELECTED_IMAGES, selectedImages);
		setResult(JUMP, intent);
		super.finish();
	}

	private PhotoHeaderController.Jumper createToArticlePage() {
		return new PhotoHeaderController.Jumper() {
			public void to() {
				toArticlePage();
			}
		};
	}

}
