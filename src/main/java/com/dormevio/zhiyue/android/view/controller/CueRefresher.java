/*
 * Passes badge counts to a CueView: set shows the count, and clear calls hide rather than showing
 * zero.
 */
package com.dormevio.zhiyue.android.view.controller;

import com.dormevio.zhiyue.android.view.widget.CueView;

public class CueRefresher implements BadgeRefreshable {

	private CueView cueView;

	public CueRefresher(CueView cueView) {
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
