/*
 * Loads the current user in the background through the model, then reads back the vendor data the
 * model holds and hands it to a main-thread callback. Static checks build on this to gate an
 * action on that state. Each check first reads the model's cached user or vendors. When that value
 * is absent, it starts a loader and, once the load finishes, calls itself again with one fewer
 * retry. The Activity-taking variants wrap the two-outcome callbacks so that the negative outcome
 * opens VipLoginActivity for a result. A loader's callback must be set before execute, as every
 * helper here does by chaining setCallbak.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * The result is the model's Vendors after queryUser, or null when the query throws one of the four
 * caught exceptions.
 */
public class VenderLoader extends AsyncTask<Void, Void, Vendors> {

	final static String TAG = "VenderLoader";

	/**
	 * note: 和某个task 绑定，用于反馈成功 或者 失败；
	 *
	 */
	public interface CheckCallback2 {
		void onBinded(Object context);

		int getNotBindRequestCode();
	}

	/**
	 * Caller side of the Activity-taking checkVip: onVip runs for a VIP user, and
	 * getNotVipRequestCode supplies the request code used to start VipLoginActivity for anyone
	 * else.
	 */
	static public interface VipCheckCallback2 {
		void onVip(Object context);

		int getNotVipRequestCode();
	}

	/**
	 * Caller side of the Activity-taking checkAnonymous: the anonymous case is turned into
	 * starting VipLoginActivity with getAnonymousRequestCode.
	 */
	static public interface AnonymousCheckCallback2 {
		/**
		 * 非匿名用户
		 */
		void onNotAnonymous(Object context);

		/**
		 * 是匿名用户时登录页面的请求码
		 */
		int getAnonymousRequestCode();
	}

	static public interface AdminCheckCallback2 {
		void onAdmin(Object context);

		int getNotAdminRequestCode();
	}

	static public interface UserBindedCallback {

		void onBinded(Object context);
	}

	static public interface UserNotBindCallback {
		void onNotBinded();
	}

	/**
	 * Returns true and shows the notice only when the user exists and getBlockComment() is exactly
	 * 1. A null user, or any other value, returns false without a notice.
	 */
	public static boolean checkBlocked(User user, Context activity) {
		if (user != null && user.getBlockComment() == 1) {
			Notice.notice(activity, "你已被列入应用黑名单，不能发言");
			return true;
		}

		return false;
	}

	/**
	 * With a cached user, the callback runs synchronously with that user's vendors. Otherwise it
	 * runs later on the main thread with the loaded vendors, or with null if the load failed.
	 */
	public static void checkUser(final ZhiyueModel zhiyueModel, boolean isNav, final Callbak callback) {
		User u = zhiyueModel.getUser();
		if (u != null) {
			callback.handle(u.getVendors());
		} else {
			new VenderLoader(zhiyueModel, ExcuteType.LOCAL_FIRST, isNav).setCallbak(callback).execute();
		}
	}

	/**
	 * VIP users reach onVip with the given context. Non-VIP users are sent to VipLoginActivity
	 * through startForResult, so the outcome comes back to the activity under
	 * getNotVipRequestCode.
	 */
	public static void checkVip(ZhiyueModel zhiyueModel, final Activity activity,
			final VipCheckCallback2 bindedCallbak, final Object context, boolean isNav) {

		VipCheckCallback callbak = new VipCheckCallback() {

			@Override
			public void onVip(Object context) {
				bindedCallbak.onVip(context);
			}

			@Override
			public void onNotVip(Object context) {
				VipLoginActivity.startForResult(activity, bindedCallbak.getNotVipRequestCode());
			}
		};

		checkVip(zhiyueModel, callbak, context, isNav);
	}
	
	/**
	 * A non-anonymous user reaches onNotAnonymous. An anonymous one opens VipLoginActivity with
	 * getAnonymousRequestCode.
	 */
	public static void checkAnonymous(ZhiyueModel zhiyueModel, final Activity activity,
			final AnonymousCheckCallback2 anonymousCallback, final Object context, boolean isNav) {

		AnonymousCheckCallback callbak = new AnonymousCheckCallback() {

			@Override
			public void onNotAnonymous(Object context) {
				anonymousCallback.onNotAnonymous(context);
			}

			@Override
			public void onAnonymous(Object context) {
				VipLoginActivity.startForResult(activity, anonymousCallback.getAnonymousRequestCode());
			}
		};

		checkAnonymous(zhiyueModel, callbak, context, isNav);
	}

	/**
	 * These shorthand checks use LOCAL_FIRST with retryTimes 1, so at most two loads run (at 1 and
	 * at 0) before the check gives up.
	 */
	public static void checkAdmin(ZhiyueModel zhiyueModel, AdminCheckCallback callbak, Object context, boolean isNav) {
		checkAdmin(zhiyueModel, ExcuteType.LOCAL_FIRST, 1, callbak, context, isNav);
	}

	public static void checkVip(ZhiyueModel zhiyueModel, final VipCheckCallback callbak, Object context, boolean isNav) {
		checkVip(zhiyueModel, ExcuteType.LOCAL_FIRST, 1, callbak, context, isNav);
	}

	public static void checkAnonymous(ZhiyueModel zhiyueModel, final AnonymousCheckCallback callbak, Object context, boolean isNav) {
		checkAnonymous(zhiyueModel, ExcuteType.LOCAL_FIRST, 1, callbak, context, isNav);
	}
	
	/**
	 * hasBinded() on the cached vendors selects onBinded, otherwise onNotBinded. Trace with
	 * retryTimes 1 and a model that stays empty: check(1) loads, check(0) loads, and check(-1)
	 * ends without calling either callback method.
	 */
	public static void check(final ZhiyueModel zhiyueModel, final ExcuteType type, final int retryTimes,
			final CheckCallbak callbak, final Object context, final boolean isNav) {

		Vendors vendors = zhiyueModel.getVendors();
		if (null != vendors) {
			if (vendors.hasBinded()) {
				callbak.onBinded(context);
			} else {
				Log.d(TAG, "has not bind sns, go to bind sns");
				callbak.onNotBinded(context);
			}
		} else {
			// Once retryTimes is negative and vendors are still null, the method returns silently,
			// so the caller gets no failure callback.
			if (retryTimes >= 0) {
				Log.d(TAG, "onLike, vender is null, retry load vender, times = " + retryTimes);
				// The vendors argument is ignored. The recursive call re-reads the model, so a
				// null load result simply counts as one used attempt.
				new VenderLoader(zhiyueModel, type, isNav).setCallbak(new Callbak() {

					@Override
					public void handle(Vendors vendors) {
						// vender查询 不能在主线程查询，因为可能有网络访问；
						check(zhiyueModel, type, retryTimes - 1, callbak, context, isNav);
					}
				}).execute();
			}
		}
	}

	/**
	 * Same retry scheme as check, but the decision rests on the cached user: isAdmin() selects
	 * onAdmin, otherwise onNotAdmin, and a null user triggers a reload.
	 */
	public static void checkAdmin(final ZhiyueModel zhiyueModel, final ExcuteType type, final int retryTimes,
			final AdminCheckCallback callbak, final Object context, boolean isNav) {
		User user = zhiyueModel.getUser();
		if (null != user) {
			if (user.isAdmin()) {
				callbak.onAdmin(context);
			} else {
				Log.d(TAG, "has not bind sns, go to bind sns");
				callbak.onNotAdmin(context);
			}
		} else {
			if (retryTimes >= 0) {
				Log.d(TAG, "onLike, vender is null, retry load vender, times = " + retryTimes);
				new VenderLoader(zhiyueModel, type, isNav).setCallbak(new Callbak() {

					@Override
					public void handle(Vendors vendors) {
						// vender查询 不能在主线程查询，因为可能有网络访问；
						checkAdmin(zhiyueModel, type, retryTimes - 1, callbak, context, isNav);
					}
				}).execute();
			}
		}
	}

	/**
	 * note: 检测是否为VIP; 并且反馈结果；
	 *
	 */
	static public interface VipCheckCallback {

		/**
		 * 是VIP
		 */
		void onVip(Object context);

		/**
		 * 非VIP
		 */
		void onNotVip(Object context);
	}
	
	/**
	 * note: 检测是否为Anonymous; 并且反馈结果；
	 *
	 */
	static public interface AnonymousCheckCallback {
		/**
		 * 非匿名用户
		 */
		void onNotAnonymous(Object context);

		/**
		 * 是匿名用户
		 */
		void onAnonymous(Object context);
	}

	/**
	 * note: 检测是否为Admin; 并且反馈结果；
	 *
	 */
	static public interface AdminCheckCallback {

		void onAdmin(Object context);

		void onNotAdmin(Object context);
	}

	/**
	 * Same retry scheme, deciding on isVip() of the cached user.
	 */
	public static void checkVip(final ZhiyueModel zhiyueModel, final ExcuteType type, final int retryTimes,
			final VipCheckCallback callbak, final Object context, boolean isNav) {
		User user = zhiyueModel.getUser();
		if (null != user) {
			if (user.isVip()) {
				callbak.onVip(context);
			} else {
				Log.d(TAG, "has not bind sns, go to bind sns");
				callbak.onNotVip(context);
			}
		} else {
			if (retryTimes >= 0) {
				Log.d(TAG, "onLike, vender is null, retry load vender, times = " + retryTimes);
				new VenderLoader(zhiyueModel, type, isNav).setCallbak(new Callbak() {

					@Override
					public void handle(Vendors vendors) {
						// vender查询 不能在主线程查询，因为可能有网络访问；
						checkVip(zhiyueModel, type, retryTimes - 1, callbak, context, isNav);
					}
				}).execute();
			}
		}
	}
	
	/**
	 * The positive outcome is onNotAnonymous, chosen when isAnonymous() is false. An anonymous
	 * user gets onAnonymous.
	 */
	public static void checkAnonymous(final ZhiyueModel zhiyueModel, final ExcuteType type, final int retryTimes,
			final AnonymousCheckCallback callbak, final Object context, boolean isNav) {
		User user = zhiyueModel.getUser();
		if (null != user) {
			if (!user.isAnonymous()) {
				callbak.onNotAnonymous(context);
			} else {
				Log.d(TAG, "has not bind sns, go to bind sns");
				callbak.onAnonymous(context);
			}
		} else {
			if (retryTimes >= 0) {
				Log.d(TAG, "onLike, vender is null, retry load vender, times = " + retryTimes);
				new VenderLoader(zhiyueModel, type, isNav).setCallbak(new Callbak() {

					@Override
					public void handle(Vendors vendors) {
						// vender查询 不能在主线程查询，因为可能有网络访问；
						checkAnonymous(zhiyueModel, type, retryTimes - 1, callbak, context, isNav);
					}
				}).execute();
			}
		}
	}

	/**
	 * note: 检测是否binded; 并且反馈结果；
	 *
	 */
	static public interface CheckCallbak {
		void onBinded(Object context);

		void onNotBinded(Object context);
	}

	/**
	 * Fixed at construction; doInBackground passes type and isNav unchanged to queryUser.
	 */
	final ZhiyueModel zhiyueModel;
	/**
	 * Optional; onPostExecute skips the call when it is null.
	 */
	Callbak callbak;
	final ExcuteType type;
	boolean isNav;

	public VenderLoader(ZhiyueModel zhiyueModel, ExcuteType type, boolean isNav) {
		this.zhiyueModel = zhiyueModel;
		this.type = type;
		this.isNav = isNav;
	}

	public interface Callbak {
		public void handle(Vendors vendors);
	}

	/**
	 * Returns this so the call can chain straight into execute().
	 */
	public VenderLoader setCallbak(Callbak callbak) {
		this.callbak = callbak;
		return this;
	}

	@Override
	protected Vendors doInBackground(Void... params) {
		try {
			zhiyueModel.queryUser(type, isNav);
			return zhiyueModel.getVendors();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (DataParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NetworkUnusableException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Vendors result) {
		super.onPostExecute(result);
		if (null != callbak)
			callbak.handle(result);
	}

}
