package com.dormevio.zhiyue.android.view.widget;

import android.view.View;

/**
 * A header refresh button that gives its place to a progress view while refreshing. INVISIBLE keeps
 * the header layout.
 */
public class RefreshView {

	private final View refreshButton;
	private final View progress;

	public RefreshView(View refreshButton, View progress) {
		this.refreshButton = refreshButton;
		this.progress = progress;
	}

	public void setRefreshing() {
		refreshButton.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.VISIBLE);
	}

	public void setNotRefreshing() {
		refreshButton.setVisibility(View.VISIBLE);
		progress.setVisibility(View.INVISIBLE);
	}

	/**
	 * Only the button gets the listener. While it is INVISIBLE it gets no taps, so a second
	 * refresh cannot start from it.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		refreshButton.setOnClickListener(listener);
	}
}
