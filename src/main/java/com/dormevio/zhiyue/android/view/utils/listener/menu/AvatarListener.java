package com.dormevio.zhiyue.android.view.utils.listener.menu;

import android.view.View;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

/**
 * Sends anonymous or missing users to login and signed-in users to the VIP info screen.
 */
public class AvatarListener extends MenuListener implements View.OnClickListener {

	private ZhiyueApplication application;

	public AvatarListener(IMenuAction menuAction,
			ZhiyueApplication application) {
		super(menuAction);
		this.application=application;
	}

	@Override
	public void onClick(View v) {
		User user = application.getZhiyueModel().getUser();
		// A null user is treated the same as an anonymous one.
		if(user == null || user.isAnonymous()){
			menuAction.gotoLogin(v);
		}else{
			menuAction.gotoShowVipInfo(v);
		}
	}

}
