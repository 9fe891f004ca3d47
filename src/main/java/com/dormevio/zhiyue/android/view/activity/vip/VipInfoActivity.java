/*
 * Shows an account's user name and validity date, both supplied as intent extras by start(),
 * together with a logout button. A click on the button builds a VipLogout task from application
 * settings. When the task completes, a success or failure notice is shown and the activity closes
 * in either case, while only a successful logout flags a user change on the application.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.Login;
import com.dormevio.zhiyue.android.view.ayncio.VipLogout;

/**
 * 帐号信息
 * 
 */
public class VipInfoActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {

	/**
	 * Extra keys written by start() and read by the two getters; both sides must use the same
	 * constants.
	 */
	private static final String KEY_USER_NAME = "userName";
	private static final String KEY_VALID_DATE = "validData";
	private Button logout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_info);
		// Sets up the one-button header with the login string; its left button is handled by
		// btnActionHeaderLeft.
		super.initHeader1Btn(R.string.login, 0);
		super.initSlidingMenu();

		TextView validDateView = (TextView) findViewById(R.id.account_valid_date);
		validDateView.setText(String.format(
				getString(R.string.account_info_valid_date),
				getValidDate(getIntent())));

		TextView nameView = (TextView) findViewById(R.id.account_name);
		nameView.setText(String.format(getString(R.string.account_info_name),
				getUserName(getIntent())));
		Button logout = (Button) findViewById(R.id.btn_logout);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The application, model and settings are read at click time rather than stored in
				// fields.
				final ZhiyueApplication application = (ZhiyueApplication) getApplication();
				ZhiyueModel zhiyueModel = application.getZhiyueModel();
				String urlDefaultParam = application.appStartupArgs();
				DisplayMetrics displayMetrics = application
						.getDisplayMetrics();
				boolean needCover = application.needCover();
				VipLogout vipLogout = new VipLogout(zhiyueModel,
						urlDefaultParam, needCover, displayMetrics, null,
						VipInfoActivity.this,application.isNav());
				vipLogout.setCallback(new Login.Callback() {
					@Override
					public void onResult(AppStartup appStartup,
							Exception exception) {
						String msg;
						// Unlike VipCenterActivity, this screen closes after a failed logout as
						// well.
						if (exception != null) {
							msg = exception.getMessage();
							if (msg == null)
								msg = "退出登陆失败";
							else
								msg = "退出登陆失败:" + msg;
						} else {
							msg = "退出登陆成功";		
							application.onUserChanged();
						}
						Notice.notice(VipInfoActivity.this, msg);
						finish();
					}
				});
				vipLogout.execute();
			}
		});

	}

	public void btnActionHeaderLeft(View v) {
		finish();
	}

	/**
	 * Not started for a result; a null validDate or userName is stored as is and read back as
	 * null.
	 */
	public static void start(Context context, String validDate, String userName) {
		Intent intent = new Intent(context, VipInfoActivity.class);
		intent.putExtra(KEY_VALID_DATE, validDate);
		intent.putExtra(KEY_USER_NAME, userName);
		context.startActivity(intent);
	}

	private static String getUserName(Intent intent) {
		return intent.getStringExtra(KEY_USER_NAME);
	}

	private static String getValidDate(Intent intent) {
		return intent.getStringExtra(KEY_VALID_DATE);
	}
}
