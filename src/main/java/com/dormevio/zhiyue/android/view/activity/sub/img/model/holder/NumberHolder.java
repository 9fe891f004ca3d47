package com.dormevio.zhiyue.android.view.activity.sub.img.model.holder;

/**
 * A grid cell of the photo picker; its number shows only while the image is selected.
 */
public class NumberHolder extends ComImgHolder {
}
