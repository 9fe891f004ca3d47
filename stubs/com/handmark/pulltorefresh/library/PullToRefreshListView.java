// Stand-in for Android-PullToRefresh's PullToRefreshListView: a pull-to-refresh view around a real ListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private AbsListView.OnScrollListener onScrollListener;
	private OnLastItemVisibleListener onLastItemVisibleListener;

	public PullToRefreshListView(Context context) {
		this(context, (AttributeSet) null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Forwards scrolling to the listener set here and reports when the last row comes to rest in view.
		getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (onScrollListener != null)
					onScrollListener.onScrollStateChanged(view, scrollState);
				// An empty list gives -1 on both sides, so this also fires; the library reports
				// only when the list has items.
				if (onLastItemVisibleListener != null && scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1)
					onLastItemVisibleListener.onLastItemVisible();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (onScrollListener != null)
					onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	/**
	 * The mode is ignored here, unlike the library, which sets it.
	 */
	public PullToRefreshListView(Context context, Mode mode) {
		this(context);
	}

	/**
	 * Mode and style are both ignored here, unlike the library.
	 */
	public PullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
		this(context);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setSelection(int position) {
		getRefreshableView().setSelection(position);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		onScrollListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		onLastItemVisibleListener = listener;
	}
}
