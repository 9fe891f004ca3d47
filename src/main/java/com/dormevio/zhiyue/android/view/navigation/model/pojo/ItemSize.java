/*
 * Immutable width and height pair in pixels, returned by the menu size calculators and read by the
 * menu adapters.
 */
package com.dormevio.zhiyue.android.view.navigation.model.pojo;

/**
 * ItemSize
 * <p>
 * 条目或图片的尺寸(px)
 */
public class ItemSize {

    private final int width, height;

    public ItemSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
