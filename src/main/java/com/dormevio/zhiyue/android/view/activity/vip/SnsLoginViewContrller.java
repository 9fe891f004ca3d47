/*
 * Wires three third-party login buttons so that a tap opens that provider's login page in the
 * in-app browser, started for result with a request code supplied per provider. The constructor
 * only attaches listeners and starts one visibility check; the login URL is not built until a
 * button is tapped. Only the QQ_TAG button is hidden and then revealed by an asynchronous vendor
 * check.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.view.View;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

public class SnsLoginViewContrller {
	/**
	 * Titles passed to the in-app browser for each provider's login page.
	 */
	static final String loginTengxunWeibo = "使用腾讯微博登录";
	static final String loginQQ = "使用QQ登录";
	static final String loginSinaWeibo = "使用新浪微博登录";
	final Activity activity;
	final SnsLoginView view;

	public static class SnsLoginView {
		final View sinaWeibo;
		final View tengxunWeibo;
		final View qq;

		public SnsLoginView(View sinaWeibo, View tengxunWeibo, View qq) {
			this.sinaWeibo = sinaWeibo;
			this.tengxunWeibo = tengxunWeibo;
			this.qq = qq;
		}

	}

	public SnsLoginViewContrller(Activity activity, SnsLoginView snsLoginView,
			int sinaWeiboRequestCode, int tengxunWeiboRequestCode,
			int qqRequestCode) {
		this.view = snsLoginView;
		this.activity = activity;
		// Only the QQ_TAG button goes through checkVendor; the other two keep whatever visibility
		// the layout gave them.
		checkVendor(snsLoginView.qq, Vender.QQ_TAG);
		setLoginButton(snsLoginView.qq, Vender.QQ_TAG, loginQQ,
				qqRequestCode, Vender.needCookie(Vender.QQ_TAG));
		setLoginButton(snsLoginView.sinaWeibo, Vender.SINA_WEIBO_TAG,
				loginSinaWeibo, sinaWeiboRequestCode,
				Vender.needCookie(Vender.SINA_WEIBO_TAG));
		setLoginButton(snsLoginView.tengxunWeibo,
				Vender.TENGXUN_WEIBO_TAG, loginTengxunWeibo,
				tengxunWeiboRequestCode,
				Vender.needCookie(Vender.TENGXUN_WEIBO_TAG));
	}

	private void checkVendor(final View content, final String venderName) {
		// Hidden first so the button appears only if the callback finds this vendor; a null vendor
		// list or a missing vendor leaves it hidden.
		content.setVisibility(View.GONE);
		ZhiyueApplication app = (ZhiyueApplication) activity.getApplication();
		VenderLoader.checkUser(app.getZhiyueModel(), app.isNav(),
				new VenderLoader.Callbak() {

					@Override
					public void handle(Vendors vendors) {
						if (vendors != null) {
							Vender vender = vendors.getVendor(venderName);
							if (vender != null)
								content.setVisibility(View.VISIBLE);
						}
					}

				});
	}

	private void setLoginButton(final View btn, final String target,
			final String title, final int requestCode,
			final boolean isNeedCookie) {
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhiyueApplication app = (ZhiyueApplication) activity
						.getApplication();
				// The URL is built at tap time from the current app id and device id.
				String loginUrl = ZhiyueUrl.getSnsLoginUrl(target,
						app.getAppId(), app.getAppDeviceId());
				// requestCode is what the activity receives in onActivityResult for this
				// provider.
				InternalBrowserFactory.startForResult(activity, title, loginUrl,
						requestCode, isNeedCookie);
			}
		});
	}




}
