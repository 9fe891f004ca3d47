/*
 * Plain row holder with no logic: each field starts null and each getter returns what its setter
 * last stored, so the row's views and its album are kept together.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.album;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one album_item row and the album it shows.
 */
class AlbumHolder {
	private ImageView image;
	private TextView text;
	private AlbumItem albumItem;

	public ImageView getImage() {
		return image;
	}

	public void setImage(ImageView image) {
		this.image = image;
	}

	public TextView getText() {
		return text;
	}

	public void setText(TextView text) {
		this.text = text;
	}

	public AlbumItem getAlbumItem() {
		return albumItem;
	}

	public void setAlbumItem(AlbumItem albumItem) {
		this.albumItem = albumItem;
	}
}
