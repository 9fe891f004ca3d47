/*
 * Shows the app's menu clips as swipeable pages of grids. The constructor builds one
 * PapersAdapter, which wraps the model's clip list in a ClipMetaPage and prepares one
 * MenuAdapterContext that every page shares. Each page inflates a GridView whose GridMenuAdapter
 * displays that page index of the shared ClipMetaPage. When onDataSetChanged delivers new clips,
 * the list is swapped in place, every page is rebuilt, and the pager returns to the first page.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.navigation.adapter.GridMenuAdapter;
import com.dormevio.zhiyue.android.view.navigation.model.calculater.GridCalculater;
import com.dormevio.zhiyue.android.view.navigation.model.getter.GridBgGetter;
import com.dormevio.zhiyue.android.view.navigation.model.getter.GridImgGetter;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemResIds;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;
import com.dormevio.zhiyue.android.view.navigation.utils.IDataSetChanger;

public class GridMenuPapersController implements IDataSetChanger {

    static final String TAG = "GridMenuPapersController";

    final Context context;
    final LayoutInflater layoutInflater;

    final ZhiyueScopedImageFetcher imageFetcher;

    final ViewPager viewPager;

    final IMenuAction menuAction;

    final PapersAdapter papersAdapter;

    final DisplayMetrics displayMetrics;

    public GridMenuPapersController(Activity activity, ZhiyueScopedImageFetcher imageFetcher, ViewPager viewPager, IMenuAction menuAction) {
        this.context = activity;
        this.layoutInflater = activity.getLayoutInflater();
        this.imageFetcher = imageFetcher;

        this.viewPager = viewPager;
        this.menuAction = menuAction;
        // context, imageFetcher and menuAction must already be assigned here, because the
        // PapersAdapter constructor reads these outer fields to build its MenuAdapterContext.
        this.papersAdapter = new PapersAdapter(((ZhiyueApplication) activity.getApplicationContext()).getZhiyueModel().getAppClips(), layoutInflater, ((ZhiyueApplication) activity.getApplicationContext()).getZhiyueModel().getAppCountsManager(),
                ((ZhiyueApplication) activity.getApplicationContext()).getZhiyueModel());
        this.displayMetrics = ((ZhiyueApplication) activity.getApplicationContext()).getDisplayMetrics();

        // Keeps two pages on each side of the current one alive, so nearby grids are not destroyed
        // and inflated again during swiping.
        this.viewPager.setOffscreenPageLimit(2);
        this.viewPager.setAdapter(papersAdapter);

    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.setOnPageChangeListener(listener);
    }

    /**
     * Because getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager destroy
     * every page and instantiate it again against the new list. The pager then scrolls back to
     * page 0, since the old index may no longer exist or may show other items.
     */
    @Override
    public void onDataSetChanged(ClipMetaList appClips) {
        papersAdapter.setAppClips(appClips);
        papersAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0, true);
    }

    private class PapersAdapter extends PagerAdapter {

        private final LayoutInflater inflater;
        /**
         * This one instance is handed to every page's GridMenuAdapter and updated in place by
         * setAppClips, so all pages read the same list.
         */
        private final ClipMetaPage appClips;
        private final MenuAdapterContext menuAdapterContext;

        public PapersAdapter(ClipMetaList appClips, LayoutInflater inflater, AppCountsManager appCountsManager, ZhiyueModel zhiyueModel) {
            this.inflater = inflater;
            this.appClips = new ClipMetaPage(appClips);

            // 计算条目尺寸
            ItemSize itemSize = GridCalculater.calculate(context);

            // Built once and shared by every page. The image size is the same ItemSize as the
            // cell, computed from the context by GridCalculater.
            menuAdapterContext = new MenuAdapterContext();
            menuAdapterContext.setContext(context);
            menuAdapterContext.setMenuAction(menuAction);
            menuAdapterContext.setImageFetcher(imageFetcher);
            menuAdapterContext.setInflater(inflater);
            menuAdapterContext.setResIds(new ItemResIds(R.layout.nav_grid_item, R.layout.nav_grid_item_sp));
            menuAdapterContext.setImgResIds(GridImgGetter.get());
            menuAdapterContext.setBgResIds(GridBgGetter.get());
            menuAdapterContext.setItemSize(itemSize);
            menuAdapterContext.setImgSize(itemSize);
            menuAdapterContext.setForceDefaultIm(false);
            menuAdapterContext.setAppCountsManager(appCountsManager);
            menuAdapterContext.setZhiyueModel(zhiyueModel);
        }

        public void setAppClips(ClipMetaList appClips) {
            this.appClips.setAppClips(appClips);
        }

        @Override
        public int getCount() {
            return appClips.getPageCount();
        }

        /**
         * The inflated page view is added to the container and also returned as the page key,
         * which isViewFromObject compares by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View layout = inflater.inflate(R.layout.nav_grid_page, null);
            GridView clipGridView = (GridView) layout.findViewById(R.id.nav_grid_page_grid);
            clipGridView.setAdapter(new GridMenuAdapter(menuAdapterContext, appClips, position));
            container.addView(layout);
            ImageWorker.hasRecycledImageViewChilds(layout);
            return layout;
        }

        /**
         * Recycles the page's image views before the page is removed from the container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageWorker.recycleImageViewChilds((View) object);
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // 返回 POSITION_NONE，数据刷新时重建所有页面
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
