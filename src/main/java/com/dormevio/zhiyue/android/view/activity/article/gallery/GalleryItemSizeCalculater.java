package com.dormevio.zhiyue.android.view.activity.article.gallery;

import android.content.Context;

import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;

/**
 * Cell size of the photo grid: square cells, a third of the screen width each.
 */
public class GalleryItemSizeCalculater {
	private static final int COLUMN_NUM = 3;

	public static ItemSize calculate(Context context) {
		// Integer division drops the remainder: a 1080 or 1081 px wide screen both give 360 px
		// cells.
		int item = context.getResources().getDisplayMetrics().widthPixels / COLUMN_NUM;
		return new ItemSize(item, item);
	}
}
