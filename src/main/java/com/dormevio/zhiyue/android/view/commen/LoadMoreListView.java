/*
 * Extends a pull-to-refresh list with a load-more footer. Every constructor adds the footer and
 * installs a scroll wrapper. A load can start from a tap on the footer or from a scroll state
 * change while the last row is visible. Either way, loadMore calls the OnLoadMoreListener only
 * when one is set, the footer is not already loading and no refresh is running. A caller ends each
 * page with setMore and a listener for the next page, or with setNoMoreData or setNoData, which
 * drop the listener so later triggers do nothing.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class LoadMoreListView extends PullToRefreshListView {

	static final String TAG = "LoadMoreListView";

	OnLoadMoreListener loadMoreListener;
	
	LoadMoreListFooterView footer;
	
	onTouchEventListener onTouchEventListener;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onConstructor(context);
	}

	public LoadMoreListView(Context context) {
		super(context);
		onConstructor(context);
	}

	public LoadMoreListView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
		onConstructor(context);
	}

	public LoadMoreListView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle style) {
		super(context, mode, style);
		onConstructor(context);
	}
	
	public void setLoadMoreListener(OnLoadMoreListener listener) {
		this.loadMoreListener = listener;
		// Clears any last-item-visible listener, leaving the scroll wrapper and the footer tap as
		// the only load triggers.
		setOnLastItemVisibleListener(null);
	}
	
	public void setOnTouchEventListener(onTouchEventListener listener){
		this.onTouchEventListener = listener;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The touch listener sees every intercepted event, but its return value is ignored; the
		// list's own intercept result is returned.
		boolean result = super.onInterceptTouchEvent(ev);
		if(null!=onTouchEventListener){
			onTouchEventListener.onTouchEvent(ev);
		}
		return result;
	}

	public void setNoMoreData() {
		footer.setNoMoreData();
		// With the listener null, loadMore does nothing until setMore arms a new one.
		loadMoreListener = null;
	}
	
	public void setNoData() {
		footer.setNoData();
		loadMoreListener = null;
	}

	public boolean isLoadingMore(){
		return footer.isLoading();
	}
	
	public void setMore(OnLoadMoreListener listener) {
		// The footer shows "more" before the listener is armed, so a trigger right after this
		// finds the footer ready.
		footer.setMore();
		setLoadMoreListener(listener);
	}

	public static interface OnLoadMoreListener {
		/**
		 * Returning true means a load has started, and the footer then switches to loading.
		 * Returning false leaves the footer as it was, so a later trigger can try again.
		 */
		boolean onLoadMore();
	}
	
	public static interface onTouchEventListener {
		
		boolean onTouchEvent(MotionEvent ev);
	}

	private void onConstructor(Context context) {
		// The cast picks this class's overload, which installs the wrapper with no inner listener.
		setOnScrollListener((ScrollListener)null);
		addFooter(context);
	}

	private void addFooter(Context context) {
		footer = new LoadMoreListFooterView(context,
				R.layout.comment_load_more, null);

		ListView listView = getRefreshableView();

		// Passing false for isSelectable keeps the footer from being selected as a list item. Taps
		// reach loadMore through the footer's own click listener instead.
		listView.addFooterView(footer.getRootView(), null, false);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
	}

	public static interface ScrollListener {
		public void onScrollStateChanged(AbsListView view, int scrollState);

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);
	}

	private class ScrollListenerWrapper implements AbsListView.OnScrollListener {

		final ScrollListener listener;

		public ScrollListenerWrapper(ScrollListener listener) {
			super();
			this.listener = listener;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (listener != null)
				listener.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes header and footer views. This is true when the final list row,
			// such as the load-more footer after 20 data rows, is the last one on screen. It is
			// checked on every state change, including idle, before the inner listener runs.
			if (view.getLastVisiblePosition() == view.getCount() - 1)
				loadMore();
			if (listener != null)
				listener.onScrollStateChanged(view, scrollState);
		}
	}

	public void setOnScrollListener(ScrollListener listener) {
		// The wrapper is an AbsListView.OnScrollListener, so this resolves to the library's setter
		// rather than recursing here. Each call replaces the previous wrapper.
		this.setOnScrollListener(new ScrollListenerWrapper(listener));
	}

	private void loadMore() {
		if (loadMoreListener != null && !footer.isLoading()
				&& !isRefreshing())
			if (loadMoreListener.onLoadMore())
				footer.setLoadingMore();

	}

	/**
	 * Stored in the footer and shown only the next time the footer enters its no-data state.
	 */
	public void setNoDataText(String noDataText) {
		footer.setNoDataText(noDataText);
	}
	
	/**
	 * Stored in the footer and shown only the next time the footer enters its no-more state.
	 */
	public void setNoMoreText(String noMoreText) {
		footer.setNoMoreText(noMoreText);
	}
}
