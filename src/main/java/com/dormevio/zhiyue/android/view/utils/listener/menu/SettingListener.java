package com.dormevio.zhiyue.android.view.utils.listener.menu;

import android.view.View;

import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

/**
 * Forwards a click to the settings action.
 */
public class SettingListener extends MenuListener implements View.OnClickListener {

	public SettingListener(IMenuAction menuAction) {
		super(menuAction);
	}

	@Override
	public void onClick(View v) {
		menuAction.gotoSetting(v);
	}

}
