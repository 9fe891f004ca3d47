/*
 * Per-cell holder that keeps a gallery cell's ImageView and the id of the image currently bound to
 * it.
 */
package com.dormevio.zhiyue.android.view.activity.article.gallery;

import android.view.View;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;

public class GalleryHolder {
	public ImageView imageView;
	public String imgId;

	public GalleryHolder() {

	}

	public GalleryHolder(View view, String imgId) {
		this.imageView = (ImageView) view.findViewById(R.id.img);
		this.imgId = imgId;
	}
}
