package com.dormevio.zhiyue.android.view.navigation.model.calculater;

import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;

public class SplitItemImgCalculater {

    /**
     * A square icon three quarters of the item width, leaving room for the item's padding; for
     * example a 340 px item gives a 255 px icon.
     */
    public static ItemSize calculate(ItemSize itemSize) {
        // Only the width counts; the item's height is ignored. The result rounds down, so 341 px
        // gives 255.
        int side = itemSize.getWidth() * 3 / 4;
        return new ItemSize(side, side);
    }
}
