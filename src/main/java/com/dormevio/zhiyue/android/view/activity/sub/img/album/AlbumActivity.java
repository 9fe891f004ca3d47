/*
 * Album picker screen that receives the paths already selected and returns the updated list.
 * onCreate reads the selection from the intent, then builds the header (cancel and OK), the data
 * controller (album list) and the footer strip of selected thumbnails. All of these hold the same
 * selectedImages list, so changes made by one are seen by the others. When PhotoActivity returns,
 * the list contents are replaced in place. A JUMP result then finishes with the selection; any
 * other result rebuilds the footer.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.sub.img.ImgClicker;
import com.dormevio.zhiyue.android.view.activity.sub.img.com.ImgListComponent;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.BaseImgHolder;
import com.dormevio.zhiyue.android.view.activity.sub.img.photo.PhotoActivity;

import java.util.ArrayList;

public class AlbumActivity extends FrameActivityBase {
	public static final String IMAGES = "image";
	/**
	 * Fixed cap of nine, used by both the album rows and the footer component.
	 */
	private static final int NEED_SIZE = 9;
	private ImgListComponent imgListComponent;

	private static final String NEEDMAX = "needMax";
	/**
	 * Request code for PhotoActivity launches from album rows; onActivityResult does not check it.
	 */
	private static final int REQUEST_CODE = 2;

	private ArrayList<String> selectedImages;

	private AlbumHeaderController headerController;
	private AlbumDataController dataController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album);
		// Must run before the controllers are built, since they keep the selectedImages reference
		// it sets.
		initData();
		headerController = new AlbumHeaderController(this, selectedImages,
				jumper);
		dataController = new AlbumDataController(this, selectedImages,
				REQUEST_CODE, NEED_SIZE);

		imgListComponent = new ImgListComponent(this,
				((ZhiyueApplication) getApplication())
						.createScopedImageFetcher(), NEED_SIZE);
		imgListComponent.addClicker(clicker);

		buildFooter();
	}

	private final ImgClicker clicker = new ImgClicker() {
		@Override
		public void click(View v) {
			BaseImgHolder holder = (BaseImgHolder) v.getTag();
			// The holder's src is a selected path; the first equal entry is dropped from the
			// shared list.
			selectedImages.remove(holder.getSrc());
		}
	};

	public static void startForResult(Activity fromActivity, int needMax,
			ArrayList<String> image, int requestCode) {
		Intent intent = new Intent(fromActivity, AlbumActivity.class);
		intent.putStringArrayListExtra(IMAGES, image);
		intent.putExtra(NEEDMAX, needMax);
		fromActivity.startActivityForResult(intent, requestCode);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result without data, for example from backing out of the child screen, leaves the
		// selection unchanged.
		if (data == null) {
			return;
		}
		ArrayList<String> images = data.getStringArrayListExtra(PhotoActivity.SELECTED_IMAGES);
		// Clearing and refilling the same list, rather than assigning a new one, keeps the header,
		// adapter and jumper looking at the current selection.
		selectedImages.removeAll(selectedImages);
		selectedImages.addAll(images);
		
		if(resultCode == PhotoActivity.JUMP){//完成
			jumper.to();
		}else{
			buildFooter();
		}
	}

	@Override
	public void finish() {
		// Releases the footer's thumbnails before the activity finishes.
		imgListComponent.recycle();
		super.finish();
	}
	@Override
	protected void onDestroy() {
		// Stops the album load so its callback does not fill a destroyed screen.
		dataController.cancelTask();
		super.onDestroy();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// The extra may be absent, which leaves the field null and falls through to an empty
			// list sized for NEED_SIZE.
			selectedImages = intent.getStringArrayListExtra(IMAGES);
		}
		if (selectedImages == null) {
			selectedImages = new ArrayList<String>(NEED_SIZE);
		}
	}

	private void buildFooter() {
		if (selectedImages == null || selectedImages.size() == 0) {
			imgListComponent.hide();
			return;
		}
		imgListComponent.show();
		imgListComponent.deleteAll();
		for (final String selectImage : selectedImages) {
			imgListComponent.addView(selectImage);
		}
	}

	private final AlbumHeaderController.Jumper jumper = new AlbumHeaderController.Jumper() {
		@Override
		public void to() {
			Intent intent = new Intent();
			// The result uses the IMAGES key, the same key as the input extra, so the caller reads
			// the list back with it.
			intent.putStringArrayListExtra(IMAGES, selectedImages);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

}
