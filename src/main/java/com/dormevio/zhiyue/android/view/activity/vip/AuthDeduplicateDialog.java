package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 重复授权提示: the SNS account is already bound to another user. When login is asked for, the
 * dialog offers to log in with that account (VipLoginActivity for the given request code).
 */
public class AuthDeduplicateDialog {

	final Activity activity;

	public AuthDeduplicateDialog(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		// Without login there is one button, which only dismisses the dialog, and the request code
		// is unused.
		show(false, 0);
	}

	public void show(boolean login, final int requestCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("授权失败");
		builder.setMessage("该社交账号已绑定其他用户，不能重复授权");
		if (login) {
			builder.setPositiveButton("用该账号登录", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					VipLoginActivity.startForResult(activity, requestCode);
				}
			});
			// A null listener still dismisses the dialog when tapped.
			builder.setNegativeButton("取消", null);
		} else {
			builder.setPositiveButton("确定", null);
		}
		builder.show();
	}
}
