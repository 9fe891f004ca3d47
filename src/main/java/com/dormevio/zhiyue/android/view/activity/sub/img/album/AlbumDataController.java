/*
 * Loads local albums in the background, then on the handler's thread sorts camera albums to the
 * front, fills the adapter, hides the loading indicator and shows a notice when there are none.
 * The constructor builds the adapter, starts the load, creates the handler and attaches the
 * adapter to the list view. The handler belongs to the thread that runs the constructor, so the
 * posted update runs there. cancelTask stops the load.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.album;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.utils.ImgSize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class AlbumDataController {
	private final Activity activity;

	private final AlbumAdapter adapter;
	private final int REQUEST_CODE;
	private final int NEED_MAX;

	private ArrayList<String> selectImgs;

	/**
	 * Single value given to ImgSize for the cover thumbnails.
	 */
	private static final int IMG_SIZE = 150;
	private final Handler handler;
	private LoadLocalImgsTask loadLocalImgsTask;

	public AlbumDataController(Activity activity,
			ArrayList<String> selectImgs, int requestCode, int needMax) {
		this.activity = activity;
		this.selectImgs = selectImgs;
		REQUEST_CODE = requestCode;
		NEED_MAX = needMax;
		this.adapter = new AlbumAdapter(activity, new ImgSize(IMG_SIZE),
				this.selectImgs, REQUEST_CODE, NEED_MAX);
		initImageGrid();
		this.handler = new Handler();
		ListView lv = (ListView) activity.findViewById(R.id.list);
		lv.setAdapter(adapter);
	}

	private void initImageGrid() {
		loadLocalImgsTask = new LoadLocalImgsTask(activity,
				new LoadLocalImgsTask.Callback() {
					@Override
					public void handle(final List<AlbumItem> albumItems) {
						// Hands the results to the handler's thread before touching any views.
						handler.post(new Runnable() {
							public void run() {
								adapter.resetData(sort(albumItems));
								activity.findViewById(R.id.loading_field)
										.setVisibility(View.INVISIBLE);
								if (albumItems == null
										|| albumItems.size() == 0) {
									Notice.notice(activity, "您的手机没有相册");
								}
							}
						});
					}
				});
		loadLocalImgsTask.execute();
	}

	private final static List<String> CAMERA;

	static {
		// Folder names treated as camera albums; matching is exact, so other spellings such as
		// "CAMERA" are not moved to the front.
		CAMERA = new ArrayList<String>(3);
		CAMERA.add("Camera");
		CAMERA.add("camera");
	}

	/**
	 * Takes two passes: the first collects camera albums and renames them to the display name, and
	 * the second appends the rest in their original order, skipping any already added. For
	 * example, [A, Camera, B] becomes [相机, A, B]. The rename changes the item objects themselves.
	 */
	private List<AlbumItem> sort(List<AlbumItem> albumItems) {
		List<AlbumItem> newData = new LinkedList<AlbumItem>();
		Iterator<AlbumItem> iterator = albumItems.iterator();
		// 相机先
		while (iterator.hasNext()) {
			AlbumItem next = iterator.next();
			if (CAMERA.contains(next.getName())) {
				next.setName("相机");
				newData.add(next);
			}
		}
		iterator = albumItems.iterator();
		while (iterator.hasNext()) {
			AlbumItem next = iterator.next();
			if (newData.contains(next) == false) {
				newData.add(next);
			}
		}
		return newData;
	}

	/**
	 * Called from the activity's onDestroy; true lets a running load be interrupted.
	 */
	public void cancelTask() {
		loadLocalImgsTask.cancel(true);
	}

}
