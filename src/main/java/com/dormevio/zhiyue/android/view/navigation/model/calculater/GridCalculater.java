package com.dormevio.zhiyue.android.view.navigation.model.calculater;

import android.content.Context;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;

public class GridCalculater {

    private static final int COLUMN_NUM = 3;

    /**
     * With no offset, each cell is exactly a third of the screen width.
     */
    public static ItemSize calculate(Context context) {
        return calculate(context, 0);
    }

    /**
     * Square cells, one column of the three-column grid wide, grown by offset so a badge drawn
     * outside the icon still fits; for example 1080 px wide and offset 24 gives 384 x 384.
     */
    public static ItemSize calculate(Context context, int offset) {
        // The cast holds only when the application object is a ZhiyueApplication.
        int width = ((ZhiyueApplication) context.getApplicationContext()).getDisplayMetrics().widthPixels;
        // Integer division drops the remainder. For example, 1081 px gives 360 per cell, leaving
        // one pixel unused.
        int side = width / COLUMN_NUM + offset;
        return new ItemSize(side, side);
    }
}
