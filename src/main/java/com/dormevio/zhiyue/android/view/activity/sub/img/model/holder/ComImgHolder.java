package com.dormevio.zhiyue.android.view.activity.sub.img.model.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one photo_item: the item (child of the root), its image and its number.
 */
public class ComImgHolder extends BaseImgHolder {
	/**
	 * ImgFactory.bind in this package fills these fields; there are no setters.
	 */
	View item;
	ImageView img;
	TextView number;

	public View getItem() {
		return item;
	}

	public ImageView getImg() {
		return img;
	}

	public TextView getNumber() {
		return number;
	}
}
