/*
 * Searches the draft's images for the path and, on a match, asks the controller to remove by path
 * and then by the position found.
 */
package com.dormevio.zhiyue.android.view.activity.utils.dialog.positive;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.LocalImgInfo;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.view.activity.sub.ImgListController;
import com.dormevio.zhiyue.android.view.activity.utils.dialog.CuttAlertDialog;

/**
 * Deletes a post image: its draft entry and its thumbnail, which sits at the same index in the
 * image list.
 */
public class ComunityPostPst implements CuttAlertDialog.PositiveListener {

	private final LocalImgInfo imgInfo;
	private final PostDraft postDraft;
	private final ImgListController imgListController;

	public ComunityPostPst(LocalImgInfo imgInfo, PostDraft postDraft, ImgListController imgListController) {
		this.imgInfo = imgInfo;
		this.postDraft = postDraft;
		this.imgListController = imgListController;
	}

	@Override
	public void onClick() {
		// Position in postDraft.getImages(), counted before anything is removed, so removeAt gets
		// the index the image had.
		int index = 0;
		for (ImageDraftImpl image : postDraft.getImages()) {
			// equals is called on imgInfo's path, so that path must be non-null.
			if (imgInfo.getPath().equals(image.getPath())) {
				imgListController.removeByPath(imgInfo.getPath());
				imgListController.removeAt(index);
				// Stops at the first match, so one call removes one image even when paths repeat;
				// no match removes nothing.
				return;
			}
			index++;
		}
	}
}
