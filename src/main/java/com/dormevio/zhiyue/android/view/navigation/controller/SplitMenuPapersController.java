/*
 * Shows the application's clip list as swipeable grid pages in a ViewPager. The constructor reads
 * the clips from the application's model, wraps them in a private PagerAdapter and attaches that
 * adapter to the pager. Each page inflates a grid. The grid's SplitMenuAdapter gets one shared
 * MenuAdapterContext, the shared clip pages and its page index. When onDataSetChanged delivers a
 * new clip list, the adapter swaps its data, the pages are rebuilt and the pager goes back to the
 * first page.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.dormevio.zhiyue.android.view.navigation.adapter.SplitMenuAdapter;
import com.dormevio.zhiyue.android.view.navigation.model.calculater.SplitItemCalculater;
import com.dormevio.zhiyue.android.view.navigation.model.calculater.SplitItemImgCalculater;
import com.dormevio.zhiyue.android.view.navigation.model.getter.SplitBgGetter;
import com.dormevio.zhiyue.android.view.navigation.model.getter.SplitImgGetter;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemResIds;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;
import com.dormevio.zhiyue.android.view.navigation.utils.IDataSetChanger;

public class SplitMenuPapersController implements IDataSetChanger {

	private final static String TAG = "GridMenuPapersController";
	private final Context context;
	private final LayoutInflater layoutInflater;
	private final ViewPager viewPager;
	private final PapersAdapter papersAdapter;
	private final ZhiyueScopedImageFetcher imageFetcher;
	private final IMenuAction menuAction;
	private final AppCountsManager appCountsManager;

	/**
	 * The activity supplies the layout inflater, and its application context must be a
	 * ZhiyueApplication or the casts fail. The adapter is set on the pager before the constructor
	 * returns, so the first pages come from the clips present at that moment.
	 */
	public SplitMenuPapersController(final Activity context,
			final ZhiyueScopedImageFetcher imageFetcher,
			final ViewPager viewPager, final IMenuAction menuAction,
			final AppCountsManager appCountsManager) {
		this.context = context;
		this.layoutInflater = context.getLayoutInflater();
		this.imageFetcher = imageFetcher;
		this.viewPager = viewPager;
		this.menuAction = menuAction;
		this.appCountsManager = appCountsManager;

		ZhiyueApplication application = (ZhiyueApplication) context
				.getApplicationContext();
		final ClipMetaList appClips = application.getZhiyueModel()
				.getAppClips();
		papersAdapter = new PapersAdapter(appClips, layoutInflater,
				((ZhiyueApplication) context.getApplicationContext())
						.getZhiyueModel());
		this.viewPager.setAdapter(papersAdapter);
	}

	public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
		viewPager.setOnPageChangeListener(listener);
	}

	/**
	 * Order matters here: the clips are replaced before notifyDataSetChanged, so the pager
	 * rebuilds its pages from the new list, and only then does it scroll smoothly back to page 0.
	 */
	@Override
	public void onDataSetChanged(final ClipMetaList appClips) {
		papersAdapter.setAppClips(appClips);
		papersAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(0, true);
	}

	/**
	 * Supplies the pager with one grid page per clip page; every page shares the settings in
	 * menuAdapterContext and the single ClipMetaPage instance.
	 */
	private class PapersAdapter extends PagerAdapter {

		private final LayoutInflater inflater;
		private ItemSize itemSize;
		private ItemSize imgSize;
		private final ClipMetaPage appClips;

		private final MenuAdapterContext menuAdapterContext = new MenuAdapterContext();

		public PapersAdapter(final ClipMetaList appClips,
				final LayoutInflater inflater, final ZhiyueModel zhiyueModel) {
			this.inflater = inflater;

			// The wrapper is created once and kept in a final field, so setAppClips updates this
			// same object instead of replacing it.
			this.appClips = new ClipMetaPage(appClips);

			// The cell size is computed once from the context and the image size is derived from
			// that cell size; both are then reused for every page.
			itemSize = SplitItemCalculater.calculate(context);
			imgSize = SplitItemImgCalculater.calculate(itemSize);

			menuAdapterContext.setContext(context);
			menuAdapterContext.setMenuAction(menuAction);
			menuAdapterContext.setImageFetcher(imageFetcher);
			menuAdapterContext.setInflater(inflater);
			menuAdapterContext.setResIds(new ItemResIds(
					R.layout.nav_split_grid_item));
			menuAdapterContext.setImgResIds(SplitImgGetter.get());
			menuAdapterContext.setBgResIds(SplitBgGetter.get());
			menuAdapterContext.setItemSize(itemSize);
			menuAdapterContext.setImgSize(imgSize);
			menuAdapterContext.setForceDefaultIm(true);
			menuAdapterContext.setAppCountsManager(appCountsManager);
			menuAdapterContext.setZhiyueModel(zhiyueModel);
		}

		public void setAppClips(final ClipMetaList appClips) {
			this.appClips.setAppClips(appClips);
		}

		@Override
		public int getCount() {
			return appClips.getPageCount();
		}

		@Override
		public Object instantiateItem(final ViewGroup container,
				final int position) {
			// The page is inflated without a parent and attached by addView below; the returned
			// view itself is the page key that isViewFromObject compares.
			View rootView = inflater.inflate(R.layout.nav_split_grid_page, null);
			GridView clipGridView = (GridView) rootView.findViewById(R.id.nav_grid_page_grid);
			// Each page gets a new SplitMenuAdapter, and the position tells it which page of the
			// shared clip list to show.
			clipGridView.setAdapter(new SplitMenuAdapter(menuAdapterContext,
					appClips, position));
			container.addView(rootView);

			ImageWorker.hasRecycledImageViewChilds(rootView);

			return rootView;
		}

		@Override
		public void destroyItem(final ViewGroup container, final int position,
				final Object object) {
			// Image views inside the page are recycled before the page is removed from the
			// container.
			ImageWorker.recycleImageViewChilds((View) object);
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(final View view, final Object o) {
			return view == o;
		}

		/**
		 * Returning POSITION_NONE makes the ViewPager treat every existing page as gone after
		 * notifyDataSetChanged, so all pages are destroyed and rebuilt with the current clips.
		 */
		@Override
		public int getItemPosition(final Object object) {
			return POSITION_NONE;
		}

	}
}
