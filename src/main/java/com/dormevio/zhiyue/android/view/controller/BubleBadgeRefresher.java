/*
 * Shows the bubble view for any nonzero badge and hides it for zero, so clear is set(0); a null
 * view is ignored.
 */
package com.dormevio.zhiyue.android.view.controller;

import android.view.View;

public class BubleBadgeRefresher implements BadgeRefreshable {

	View buble;
	
	public BubleBadgeRefresher(View buble) {
		this.buble = buble;
	}

	@Override
	public void clear() {
		set(0);
	}

	@Override
	public void set(int badge) {
		if (buble != null) {
			if(badge == 0) {
				buble.setVisibility(View.GONE);
			} else {
				buble.setVisibility(View.VISIBLE);
			}
		}
	}

}
