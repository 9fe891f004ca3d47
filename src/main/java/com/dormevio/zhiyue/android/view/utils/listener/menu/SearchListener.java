package com.dormevio.zhiyue.android.view.utils.listener.menu;

import android.view.View;

import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

/**
 * Forwards a click to the search action.
 */
public class SearchListener extends MenuListener implements View.OnClickListener {

	public SearchListener(IMenuAction menuAction) {
		super(menuAction);
	}

	@Override
	public void onClick(View v) {
		menuAction.gotoSearch(v);
	}

}
