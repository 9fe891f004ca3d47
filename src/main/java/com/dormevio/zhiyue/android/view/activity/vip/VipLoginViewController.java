/*
 * Drives the username/password login form. Typing a username restyles the login button, and a
 * click checks both fields before running VipLogin in the background. setLoading clears the hint,
 * shows the loading view and makes the button unclickable while the request runs.
 * InnerLoginCallback routes the answer to onEndLogin, which first restores the idle state with
 * setUnLoading and then either calls the success callback or writes a failure message into the
 * hint view. An auth value of 0 means success; other codes map to fixed messages.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.ayncio.Login;
import com.dormevio.zhiyue.android.view.ayncio.VipLogin;

public class VipLoginViewController {

	private final LoginView view;
	private VipLoginViewController.LoginSuccessCallback callback;
	private final ZhiyueApplication application;

	/**
	 * Holds the form's widgets; the activity calls hide() to remove the whole form when password
	 * login is not offered.
	 */
	public static class LoginView {

		final EditText userNameView;
		final EditText passwordView;
		Button loginButton;
		final TextView hintView;
		final View loadingField;

		public LoginView(EditText userNameView, EditText passwordView, Button loginButton, TextView hintView,
				View loadingField) {
			this.userNameView = userNameView;
			this.passwordView = passwordView;
			this.loginButton = loginButton;
			this.hintView = hintView;
			this.loadingField = loadingField;
		}

		public void hide() {
			userNameView.setVisibility(View.GONE);
			passwordView.setVisibility(View.GONE);
			loginButton.setVisibility(View.GONE);
			hintView.setVisibility(View.GONE);
			loadingField.setVisibility(View.GONE);
		}

	}

	public interface LoginSuccessCallback {
		void onSuccess();
	}

	public void setLoginSuccessCallback(LoginSuccessCallback callback) {
		this.callback = callback;
	}

	/**
	 * The callback may be set after construction, because it is read only when a login finishes.
	 * The constructor ends in the idle state, with the hint visible and the button clickable.
	 */
	public VipLoginViewController(LoginView view, ZhiyueApplication application) {
		super();
		this.view = view;
		this.application = application;
		view.userNameView.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				// The styling depends only on the username's length; it does not change whether
				// the button can be clicked.
				if (s.length() > 0) {
					view.loginButton.setTextColor(application.getResources().getColor(R.color.font_white));
					view.loginButton.setBackgroundDrawable(application.getResources().getDrawable(
							R.drawable.shape_style1_normal));
				} else {
					view.loginButton.setTextColor(application.getResources().getColor(
							R.color.font_login_button_init));
					view.loginButton.setBackgroundDrawable(application.getResources().getDrawable(
							R.drawable.shape_style0_normal));
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});
		setLoginButton();
		setUnLoading();
	}

	private void setLoginButton() {

		view.loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userName = view.userNameView.getText().toString();
				String password = view.passwordView.getText().toString();

				// The username is checked first, so if both fields are empty only the username
				// prompt is shown.
				if (StringUtils.isBlank(userName)) {
					promptLoginFailed("请输入用户名");
				} else if (StringUtils.isBlank(password)) {
					promptLoginFailed("请输入密码");
				} else {
					onBeginStartLogin();

					// Each click creates its own callback instance; the button stays unclickable
					// until onEndLogin runs.
					new VipLogin(application, userName, password).setCallback(
							new VipLoginViewController.InnerLoginCallback()).execute();

				}
			}

		});
	}

	private class InnerLoginCallback implements Login.Callback {

		@Override
		public void onResult(AppStartup appStartup, Exception e) {
			onEndLogin(appStartup, e);
		}

	}

	private void onBeginStartLogin() {
		setLoading();
	}

	private static String getLoginFailedMessage(Exception e) {
		// A network-unavailable exception gets a fixed message; any other exception shows its own
		// message text.
		return e instanceof NetworkUnusableException ? "网络不可用" : e.getMessage();
	}

	private static String getLoginFailedMessage(int errorCode) {

		String message = null;

		// For example, 99 gives the user-not-found message, while any code not listed, such as
		// 1000, gives the generic failure text.
		switch (errorCode) {
		case 97:
			message = "密码已过期";
			break;
		case 98:
			message = "账户被禁用";
			break;
		case 99:
			message = "用户不存在";
			break;
		case 100:
			message = "密码不正确";
			break;
		default:
			message = "登陆失败";
			break;
		}
		return message;
	}

	private void promptLoginFailed(String message) {
		view.hintView.setText(message);
	}

	private void promptLoginFailed(int errorCode) {
		view.hintView.setText(getLoginFailedMessage(errorCode));
	}

	private void promptLoginFailed(Exception e) {
		view.hintView.setText(getLoginFailedMessage(e));
	}

	private void onEndLogin(AppStartup appStartup, Exception e) {
		// Resetting first clears the hint, so the failure message written next remains on screen.
		setUnLoading();

		if (e == null) {

			if (appStartup != null) {

				if (0 == appStartup.getAuth()) {

					// If no callback is set, a successful login only clears the loading state.
					if (callback != null)
						callback.onSuccess();

				} else {
					promptLoginFailed(appStartup.getAuth());
				}

			} else {
				// A null AppStartup without an exception is reported through the default branch of
				// the code mapping.
				promptLoginFailed(1000);
			}
		} else {

			promptLoginFailed(e);
		}
	}

	private void setLoading() {
		// INVISIBLE keeps the hint's space in the layout while the loading view is shown.
		view.hintView.setVisibility(View.INVISIBLE);
		view.hintView.setText("");

		view.loadingField.setVisibility(View.VISIBLE);

		// Blocks repeat submissions while a request is running; setUnLoading makes the button
		// clickable again.
		view.loginButton.setClickable(false);
	}

	private void setUnLoading() {
		view.hintView.setVisibility(View.VISIBLE);
		view.hintView.setText("");

		view.loadingField.setVisibility(View.GONE);

		view.loginButton.setClickable(true);
	}

}
