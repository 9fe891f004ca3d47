package com.dormevio.zhiyue.android.view.navigation.controller;

import android.widget.GridView;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.view.navigation.adapter.AbstractMenuAdapter;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;
import com.dormevio.zhiyue.android.view.navigation.utils.IDataSetChanger;

/**
 * Shows every app clip in one scrolling grid and swaps the list when it changes.
 */
public class VerticalMenuPaperController implements IDataSetChanger {

    private final MenuAdapter adapter;

    /**
     * The list may still be null when the grid gets its adapter; getCount then reports 0 and the
     * grid stays empty.
     */
    public VerticalMenuPaperController(MenuAdapterContext menuAdapterContext, ClipMetaList appClips, GridView gridView) {
        this.adapter = new MenuAdapter(menuAdapterContext, appClips);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onDataSetChanged(ClipMetaList appClips) {
        // Java lets the outer class write the nested class's private field. notifyDataSetChanged
        // must follow, or the grid keeps showing its old rows.
        adapter.appClips = appClips;
        adapter.notifyDataSetChanged();
    }

    private static class MenuAdapter extends AbstractMenuAdapter {

        // null until the clips are loaded; the grid is then empty
        private ClipMetaList appClips;

        MenuAdapter(MenuAdapterContext menuAdapterContext, ClipMetaList appClips) {
            super(menuAdapterContext);
            this.appClips = appClips;
        }

        @Override
        public int getCount() {
            return appClips == null ? 0 : appClips.size();
        }

        @Override
        public Object getItem(int position) {
            return getClipMeta(position);
        }

        @Override
        public ClipMeta getClipMeta(int position) {
            // This is only reached for positions below getCount, which is 0 while the list is
            // null.
            return appClips.get(position);
        }

        /**
         * As in the grid menu, the icon takes 60% of the square and the text the rest.
         */
        @Override
        protected void resizeImg(ImageView img, ItemSize imgSize) {
            // For example, a 360 px cell gives a 216 px icon.
            img.getLayoutParams().width = imgSize.getWidth() * 3 / 5;
            img.getLayoutParams().height = imgSize.getWidth() * 3 / 5;
        }
    }
}
