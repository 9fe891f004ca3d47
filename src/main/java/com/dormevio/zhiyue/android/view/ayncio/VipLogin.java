/*
 * Supplies the login step for Login. It signs in through the model with the stored user name and
 * password, passing the application's startup arguments and navigation flag, and returns the
 * resulting AppStartup.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;

public class VipLogin extends Login {

	final String userName;
	final String password;
	public VipLogin(ZhiyueApplication application, 
			String userName, String password) {
		super(application);
		this.userName = userName;
		this.password = password;
	}

	@Override
	protected AppStartup login() throws Exception {
		return application.getZhiyueModel().login(userName, password, application.appStartupArgs(), application.isNav());
	}

}
