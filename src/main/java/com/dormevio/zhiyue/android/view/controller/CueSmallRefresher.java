/*
 * Drives a CueSmallView the same way: set passes the count to show, and clear calls hide instead
 * of showing zero.
 */
package com.dormevio.zhiyue.android.view.controller;

import com.dormevio.zhiyue.android.view.widget.CueSmallView;

public class CueSmallRefresher implements BadgeRefreshable {

	private CueSmallView cueView;

	public CueSmallRefresher(CueSmallView cueView) {
		this.cueView = cueView;
	}

	@Override
	public void set(int badge) {
		cueView.show(badge);
	}

	@Override
	public void clear() {
		cueView.hide();
	}

}
