package com.dormevio.zhiyue.android.view.controller;

/**
 * A view showing a badge count, refreshed from the BadgeRequestFactory broadcasts.
 */
public interface BadgeRefreshable {

	/**
	 * Shows badge as the current count.
	 */
	void set(int badge);

	/**
	 * Hides the badge, whatever count was set before.
	 */
	void clear();
}
