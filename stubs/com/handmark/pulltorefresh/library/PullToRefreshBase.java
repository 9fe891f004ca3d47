// Stand-in for Android-PullToRefresh's PullToRefreshBase: a view above a scrolling view, with a pull-down refresh header.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Only pulling down from the top is offered. */
	public static enum Mode {
		PULL_DOWN
	}

	/** The header is a plain text label. */
	public static enum AnimationStyle {
		LABEL
	}

	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** The header: the pull state and, below it, the last-updated label. */
	public static class LoadingLayout extends TextView {
		private CharSequence state, lastUpdated;

		LoadingLayout(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			setVisibility(GONE);
		}

		void setState(CharSequence state) {
			this.state = state;
			setText(lastUpdated == null ? state : state + "\n" + lastUpdated);
		}

		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdated = label;
			setState(state);
		}
	}

	private final LoadingLayout header;
	private final T refreshableView;
	private OnRefreshListener<T> onRefreshListener;
	private boolean refreshing, pulling;
	private float downY;

	/**
	 * Only the plain LinearLayout attributes take effect here, while the library also reads its
	 * own pull-to-refresh attributes, such as the mode, from attrs.
	 */
	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new LoadingLayout(context);
		header.setState("下拉刷新");
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	public T getRefreshableView() {
		return refreshableView;
	}

	public LoadingLayout getLoadingLayoutProxy() {
		return header;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** Shows the header and starts a refresh: the listener, if any, is called now. */
	public void setRefreshing() {
		refreshing = true;
		showHeader(LayoutParams.WRAP_CONTENT, "正在刷新...");
		if (onRefreshListener != null)
			onRefreshListener.onRefresh(this);
	}

	/**
	 * The header vanishes at once here, where the library scrolls it back smoothly.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	private void showHeader(int height, CharSequence state) {
		header.getLayoutParams().height = height;
		header.setState(state);
		header.setVisibility(VISIBLE);
		header.requestLayout();
	}

	/** Pulling past this distance and releasing starts a refresh. */
	private float threshold() {
		return 60 * getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing)
			return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& ev.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()
				&& !refreshableView.canScrollVertically(-1))
			pulling = true;
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling)
			return false;
		float pulled = (ev.getY() - downY) / 2;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			showHeader((int) Math.max(0, pulled), pulled >= threshold() ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= threshold())
				setRefreshing();
			else
				header.setVisibility(GONE);
			break;
		}
		return true;
	}
}
