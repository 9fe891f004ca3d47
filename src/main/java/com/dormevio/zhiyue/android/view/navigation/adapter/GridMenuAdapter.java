package com.dormevio.zhiyue.android.view.navigation.adapter;

import android.widget.ImageView;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.view.navigation.controller.ClipMetaPage;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;

/**
 * The clips of one page of the grid menu.
 */
public class GridMenuAdapter extends AbstractMenuAdapter {

    private final ClipMetaPage appClips;
    private final int pageIndex;

    /**
     * pageIndex is fixed for the adapter's life. Clips are read through appClips on every call, so
     * a new list in ClipMetaPage shows after notifyDataSetChanged.
     */
    public GridMenuAdapter(MenuAdapterContext menuAdapterContext, ClipMetaPage appClips, int pageIndex) {
        super(menuAdapterContext);
        this.appClips = appClips;
        this.pageIndex = pageIndex;
    }

    @Override
    public int getCount() {
        return appClips.getCount(pageIndex);
    }

    @Override
    public Object getItem(int position) {
        return getClipMeta(position);
    }

    @Override
    public ClipMeta getClipMeta(int position) {
        return appClips.get(pageIndex, position);
    }

    /**
     * The image size here is the whole square cell, so the icon takes 60% of it and leaves the
     * rest to the text, which TextSetter fits into 40%.
     */
    @Override
    protected void resizeImg(ImageView img, ItemSize imgSize) {
        // The width is used for both sides because the cell is square. For example, a 384 px cell
        // gives a 230 px icon (1152 / 5, rounded down).
        img.getLayoutParams().width = imgSize.getWidth() * 3 / 5;
        img.getLayoutParams().height = imgSize.getWidth() * 3 / 5;
    }
}
