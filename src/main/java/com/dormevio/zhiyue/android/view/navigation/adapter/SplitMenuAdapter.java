package com.dormevio.zhiyue.android.view.navigation.adapter;

import android.widget.ImageView;

import com.dormevio.zhiyue.android.view.navigation.controller.ClipMetaPage;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;

/**
 * The clips of one page of the split menu; the image size is the icon's own size
 * (SplitItemImgCalculater).
 */
public class SplitMenuAdapter extends GridMenuAdapter {

    public SplitMenuAdapter(MenuAdapterContext menuAdapterContext, ClipMetaPage appClips, int pageIndex) {
        super(menuAdapterContext, appClips, pageIndex);
    }

    /**
     * The image size is used as it comes, with width and height apart, since
     * SplitItemImgCalculater already sized the icon. No 3/5 is taken here.
     */
    @Override
    protected void resizeImg(ImageView img, ItemSize imgSize) {
        img.getLayoutParams().width = imgSize.getWidth();
        img.getLayoutParams().height = imgSize.getHeight();
    }
}
