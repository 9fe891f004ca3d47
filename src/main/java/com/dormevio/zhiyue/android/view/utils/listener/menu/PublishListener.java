package com.dormevio.zhiyue.android.view.utils.listener.menu;

import android.view.View;

import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

/**
 * Forwards a click to the publish action.
 */
public class PublishListener extends MenuListener implements View.OnClickListener {

	public PublishListener(IMenuAction menuAction) {
		super(menuAction);
	}

	@Override
	public void onClick(View v) {
		menuAction.gotoPublish(v);
	}

}
