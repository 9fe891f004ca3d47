/*
 * Maps a badge count onto a BadgeView: set shows the count text when it is positive and hides the
 * badge otherwise, and clear hides it unconditionally.
 */
package com.dormevio.zhiyue.android.view.controller;

import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.widget.BadgeView;

/**
 * Shows the count on a BadgeView ("99+" above 99) and hides it at 0.
 */
public class BadgeRefresher implements BadgeRefreshable {

	private final BadgeView badgeView;

	public BadgeRefresher(BadgeView badgeView) {
		this.badgeView = badgeView;
	}

	@Override
	public void set(int badge) {
		// Zero and negative counts both take the hide path.
		if (badge > 0) {
			badgeView.setText(ViewUtils.badgeNumberBuilder(badge));
			badgeView.show();
		} else {
			badgeView.hide();
		}
	}

	@Override
	public void clear() {
		badgeView.hide();
	}
}
