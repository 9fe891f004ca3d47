/*
 * Login screen that combines account/password login with social-account login. In VIP-system apps,
 * a VipLoginViewController drives the password form; in other apps, that form and its labels are
 * hidden and only the social buttons stay. Each social flow runs in another activity started with
 * request codes 1 to 3. When one returns RESULT_OK, onActivityResult reloads vendor data from the
 * remote source and then calls onSuccess. onSuccess sets successLogin before finishing. finish()
 * turns that flag into RESULT_CODE_LOGIN or RESULT_CODE_UNLOGIN, so every way of leaving reports
 * an outcome to the caller.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMeta;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.InternalBrowser;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

public class VipLoginActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {

	/**
	 * BEGIN and END are exclusive bounds around the social request codes. onActivityResult ignores
	 * anything outside them, so any new provider code must lie strictly between them.
	 */
	private static final int ACTIVITY_REQUESTCODE_LOGIN_BEGIN = 0;
	private static final int ACTIVITY_REQUESTCODE_LOGIN_SINA_WEIBO = 1;
	private static final int ACTIVITY_REQUESTCODE_LOGIN_TENGXUN_WEIBO = 2;
	private static final int ACTIVITY_REQUESTCODE_LOGIN_QQ = 3;
	private static final int ACTIVITY_REQUESTCODE_LOGIN_END = 4;

	public static final int RESULT_CODE_LOGIN = 1;
	public static final int RESULT_CODE_UNLOGIN = 2;

	@Deprecated
	public static CoverMeta getResultCoverMeta(Intent intent) {
		return null;
	}

	private View loadingField;
	private ZhiyueApplication application;
	/**
	 * Read by finish() to choose the result code; only onSuccess sets it to true.
	 */
	private boolean successLogin = false;
	VipLoginViewController vipLoginViewController;
	SnsLoginViewContrller snsLoginViewContrller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.vip_login);
		super.initHeader1Btn(R.string.login, 0);
		super.initSlidingMenu();

		loadingField = ViewUtils.getLoadingField(this, "登录中...");
		VipLoginViewController.LoginView loginView = new VipLoginViewController.LoginView(
				(EditText) findViewById(R.id.username),
				(EditText) findViewById(R.id.password), (Button) findViewById(R.id.btn_login),
				(TextView) findViewById(R.id.hint_msg), loadingField);
		application = (ZhiyueApplication) this.getApplication();

		// Only VIP-system apps get the password form; otherwise the form, its header, the
		// separator and the mail and password hints are hidden, and the hint text asks for a
		// social account.
		if (application.isVipSystem()) {
			vipLoginViewController = new VipLoginViewController(loginView, application);
			vipLoginViewController.setLoginSuccessCallback(new VipLoginViewController.LoginSuccessCallback() {

				@Override
				public void onSuccess() {
					VipLoginActivity.this.onSuccess();
				}

			});
		} else {
			loginView.hide();
			findViewById(R.id.vip_login_head).setVisibility(View.GONE);
			findViewById(R.id.vip_sns_spliter).setVisibility(View.GONE);
			findViewById(R.id.tiny_mail).setVisibility(View.GONE);
			findViewById(R.id.tiny_password).setVisibility(View.GONE);
			((TextView) findViewById(R.id.sns_login_hint)).setText("请使用社交账号登录");
		}

		SnsLoginViewContrller.SnsLoginView snsLoginView = new SnsLoginViewContrller.SnsLoginView(
				findViewById(R.id.login_sina_weibo),
				findViewById(R.id.login_tengxun_weibo), findViewById(R.id.login_qq));
		// The three request codes given here are the ones onActivityResult later accepts.
		snsLoginViewContrller = new SnsLoginViewContrller(this.getActivity(), snsLoginView,
				ACTIVITY_REQUESTCODE_LOGIN_SINA_WEIBO, ACTIVITY_REQUESTCODE_LOGIN_TENGXUN_WEIBO,
				ACTIVITY_REQUESTCODE_LOGIN_QQ);

		TextView agreement = (TextView) findViewById(R.id.bind_sns_agree);
		agreement.setText(Html
				.fromHtml("登录账号的行为表明您同意我们的" + "<font color='#0000FF'><u>使用协议</u></font>"));
		agreement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InternalBrowserFactory.start(VipLoginActivity.this, "使用协议",
						"http://app-terms.example/app/mp", false, false, null, true);
			}

		});

	}

	private void onSuccess() {

		// The user change is announced before the screen closes, so the caller sees the updated
		// user.
		this.application.onUserChanged();

		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		// This flag must be set before finish(), since finish() reads it to set RESULT_CODE_LOGIN.
		successLogin = true;
		finish();

		notice("登陆成功");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For example, request code 0 or 4 returns at once, while 1, 2 and 3 go on to the result
		// checks.
		if (requestCode <= ACTIVITY_REQUESTCODE_LOGIN_BEGIN || requestCode >= ACTIVITY_REQUESTCODE_LOGIN_END)
			return;

		if (resultCode == RESULT_OK) {
			reloadUser();
		} else if (resultCode == InternalBrowser.RESULT_AUTH_DUPLICATE)
			new AuthDeduplicateDialog(getActivity()).show();

	}

	private void reloadUser() {
		// The loading indicator stays visible until VenderLoader calls back; the callback ignores
		// the returned vendor and treats completion as a successful login.
		loadingField.setVisibility(View.VISIBLE);
		new VenderLoader(application.getZhiyueModel(), ContentProviderTemplateMethod.ExcuteType.REMOTE,
				application.isNav()).setCallbak(
				new VenderLoader.Callbak() {

					@Override
					public void handle(Vendors vendor) {
						loadingField.setVisibility(View.GONE);
						onSuccess();
					}

				}).execute();

	}

	@Override
	public void finish() {
		// The result is set here, so the back button, the header button and a successful login all
		// report an outcome.
		setResult(successLogin ? RESULT_CODE_LOGIN : RESULT_CODE_UNLOGIN);
		super.finish();
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		this.finish();

	}

	/**
	 * start() returns no result to the caller; startForResult lets the caller receive
	 * RESULT_CODE_LOGIN or RESULT_CODE_UNLOGIN.
	 */
	public static void start(Context from) {
		from.startActivity(buildIntent(from));
	}

	public static void startForResult(Activity from, int requestCode) {
		from.startActivityForResult(buildIntent(from), requestCode);
	}

	private static Intent buildIntent(Context from) {
		return new Intent(from, VipLoginActivity.class);
	}

}
