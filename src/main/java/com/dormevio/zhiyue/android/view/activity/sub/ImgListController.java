/*
 * Keeps a LinearLayout of image views and a PostDraft's image list in step, and wires an add-image
 * button to a picture dialog. The constructor builds a PictureDialogController and a
 * PictureDialogBuilder and attaches the click listener. A click opens the dialog with the paths
 * already in the draft, unless the draft holds more than the cap. Activity results go to the
 * dialog controller, which returns the chosen LocalImgInfo items for the caller to pass to
 * addView. Removing a view (removeAt, removeAll) and removing a draft entry (removeByPath) are
 * separate calls, so a caller that wants both must make both.
 */
package com.dormevio.zhiyue.android.view.activity.sub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.LocalImgInfo;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.activity.utils.Noticer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImgListController {

	/**
	 * Cap on picked images, passed to the dialog and checked on each button click.
	 */
	private static final int MAX_SELECT_PIC_SIZE = 9;

	private final LinearLayout imageList;

	private final PostDraft postDraft;

	private final PictureDialogController pictureDialogController;

	public ImgListController(Activity activity, ImageView adminAddImage,
			SystemManagers managers, int PEEK_PICTURE_FLAG,
			int TAKE_PICTURE_FLAG, LinearLayout imageList, PostDraft postDraft) {

		this.imageList = imageList;
		this.postDraft = postDraft;

		// This constructor takes the take-picture flag before the peek flag, the reverse of the
		// order in this class's constructor.
		this.pictureDialogController = new PictureDialogController(activity,
				managers, TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG);

		PictureDialogBuilder pictureDialogBuilder = new PictureDialogBuilder(
				activity, pictureDialogController);

		adminAddImage.setOnClickListener(getListener(activity,
				pictureDialogBuilder));
	}

	public List<LocalImgInfo> onActivityResult(int requestCode,
			int resultCode, Intent data) {
		return pictureDialogController.onActivityResult(requestCode, resultCode,
				data);
	}

	public void addView(ImageView imageShow, boolean oldInsert,
			int index) {
		// When oldInsert is false, the view's tag must be a LocalImgInfo; a new local, unrotated
		// draft entry is appended before the view is inserted. When it is true, the draft is taken
		// to hold the image already.
		if (!oldInsert) {
			ImageDraftImpl d = new ImageDraftImpl();
			d.setPath(((LocalImgInfo) imageShow.getTag()).getPath());
			d.setLocal(true);
			d.setRotate(0);
			postDraft.addImages(d);
		}
		// Clamps the index to the last draft slot; with 3 draft images and index 5 the view goes
		// in at 2. getImages() must be non-null here.
		if (index >= postDraft.getImages().size()) {
			index = postDraft.getImages().size() - 1;
		}
		imageList.addView(imageShow, index);
	}

	public void removeAll() {
		// Removes every child except the last one, which stays in the layout.
		int size = imageList.getChildCount() - 1;
		imageList.removeViews(0, size);
	}

	public void removeAt(int index) {
		imageList.removeViewAt(index);
	}

	/**
	 * Only the draft changes here; the matching view stays in the layout. The first entry with an
	 * equal path is removed, and path must not be null.
	 */
	public void removeByPath(String path) {
		if (postDraft.getImages() == null
				|| postDraft.getImages().size() == 0) {
			return;
		}
		Iterator<ImageDraftImpl> iterator = postDraft.getImages().iterator();
		while (iterator.hasNext()) {
			ImageDraftImpl next = iterator.next();
			if (path.equals(next.getPath())) {
				iterator.remove();
				break;
			}
		}
	}

	private View.OnClickListener getListener(final Activity activity,
			final PictureDialogBuilder pictureDialogBuilder) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A null image list counts as zero. Because the check is "greater than", the
				// dialog still opens at exactly 9 images.
				int size = postDraft.getImages() == null ? 0 : postDraft
						.getImages().size();
				if (size > ImgListController.MAX_SELECT_PIC_SIZE) {
					Noticer.notice(activity, "图片不能大于"
							+ ImgListController.MAX_SELECT_PIC_SIZE + "张");
				} else {

					pictureDialogBuilder.show(true,
							ImgListController.MAX_SELECT_PIC_SIZE,
							getStrList(postDraft.getImages()));
				}
			}
		};
	}

	/**
	 * A null list yields an empty list, so the dialog always gets a non-null list of paths.
	 */
	private static ArrayList<String> getStrList(List<ImageDraftImpl> images) {
		ArrayList<String> strList;
		if (images == null) {
			strList = new ArrayList<String>();
		} else {
			strList = new ArrayList<String>(images.size());
			for (ImageDraftImpl imageDraftImpl : images) {
				strList.add(imageDraftImpl.getPath());
			}
		}
		return strList;
	}

}
