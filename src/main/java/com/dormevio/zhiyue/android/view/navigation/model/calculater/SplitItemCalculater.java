/*
 * Works out the item size and total item height for a navigation grid of three columns and two
 * rows from the user frame height and the screen width. In landscape the size comes from width
 * alone; otherwise it starts from the width and shrinks until two rows plus the banner and
 * vertical padding fit the height. Each static call builds a fresh calculator and returns a new
 * ItemSize.
 */
package com.dormevio.zhiyue.android.view.navigation.model.calculater;

import android.content.Context;
import android.content.res.Resources;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;

public class SplitItemCalculater {

    private static final String TAG = "SplitItemCalculater";
    private static final int COLUMN_NUM = 3;
    private static final int ROW_NUM = 2;
    private final Resources res;
    private final ZhiyueApplication zhiyueApplication;
    private ItemSize itemSize;

    private SplitItemCalculater(Context context) {
        this.res = context.getResources();
        this.zhiyueApplication = (ZhiyueApplication) context.getApplicationContext();
    }

    public static ItemSize calculate(Context context) {
        return new SplitItemCalculater(context).calculate();
    }

    public ItemSize calculate() {
        int height = zhiyueApplication.getSystemManager().getUserFrameHeight();
        int width = zhiyueApplication.getDisplayMetrics().widthPixels;

        int item;
        if (width > height) {
            item = getItemSizeByWidth(width);
        } else {
            item = getItemSizeByWidthAndHeight(width, height);
        }
        int textFontSize = res.getDimensionPixelSize(R.dimen.font_size_large);
        int textMarginTop = res.getDimensionPixelSize(R.dimen.nav_split_item_text_top);
        // Total height adds the text's top margin, the large font size and a fixed 15 pixels to
        // the item size.
        int itemHeight = item + textMarginTop + textFontSize + 15;
        itemSize = new ItemSize(item, itemHeight);
        return itemSize;
    }

    private int getItemSizeByWidth(int width) {
        // Horizontal overhead is two paddings plus two spacings, taken off the width before
        // dividing among the three columns.
        float wDimen = res.getDimensionPixelSize(R.dimen.nav_split_padding_x) * 2
                + res.getDimensionPixelSize(R.dimen.nav_split_spacing_x) * 2;
        return (int) ((width - wDimen) / COLUMN_NUM);
    }

    private int getItemSizeByWidthAndHeight(int width, int height) {
        float wDimen = res.getDimensionPixelSize(R.dimen.nav_split_padding_x) * 2
                + res.getDimensionPixelSize(R.dimen.nav_split_spacing_x) * 2;
        float hDimen = res.getDimensionPixelSize(R.dimen.nav_split_padding_y) * 1
                + res.getDimensionPixelSize(R.dimen.nav_split_spacing_y) * 1
                + res.getDimensionPixelSize(R.dimen.banner_height);

        float itemSizeFromWidth = (width - wDimen) / COLUMN_NUM;
        // Example: width 1080 with wDimen 60 gives 340 per item; with height 1000 and hDimen 400,
        // delta = 1000 - 400 - 680 = -80, so each item loses ceil(80 / 2) = 40 and becomes 300.
        float delta = height - hDimen - itemSizeFromWidth * ROW_NUM;
        Log.d(TAG, "getItemSizeByWidthAndHeight: itemSizeFromWidth:" + itemSizeFromWidth + " delta:" + delta);
        if (delta >= 0) {
            return (int) itemSizeFromWidth;
        }
        // shrink the items so that all rows fit into the available height
        return (int) (itemSizeFromWidth - Math.ceil(-delta / ROW_NUM));
    }
}
