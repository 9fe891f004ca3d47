/*
 * Lists the accounts the model knows, filtered to the supported ids, and rebuilds that list on
 * construction, after a server reload and after a successful unbind. Each row's button reads the
 * account's bind state when pressed. A bound account is unbound through the model on a background
 * task; an unbound one opens the login URL for this app and device in the internal browser, with
 * the request code mapped to that account.
 */
package com.dormevio.zhiyue.android.view.activity.sns;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

/**
 * One row per supported SNS account with its bind state. Binding opens the account's login page in
 * the internal browser, whose result comes back to the activity under the account's request code;
 * unbinding goes to the server at once.
 */
public class SNSBindAdapter extends BaseAdapter {
	final ZhiyueApplication application;
	final ZhiyueModel zhiyueModel;
	final Activity activity;
	/**
	 * Maps each of the three account ids to the request code the activity passed; it is read when
	 * a bind starts.
	 */
	final HashMap<String, Integer> requestCodes = new HashMap<String, Integer>(3);
	/**
	 * The supported accounts shown, in the order the model gives them.
	 */
	final List<Vender> venders = new ArrayList<Vender>(3);

	public SNSBindAdapter(ZhiyueApplication application, ZhiyueModel zhiyueModel, Activity activity,
			int sinaRequestCode, int tengxunRequestCode, int qqRequestCode) {
		this.application = application;
		this.zhiyueModel = zhiyueModel;
		this.activity = activity;
		requestCodes.put(Vender.SINA_WEIBO_TAG, sinaRequestCode);
		requestCodes.put(Vender.TENGXUN_WEIBO_TAG, tengxunRequestCode);
		requestCodes.put(Vender.QQ_TAG, qqRequestCode);
		setVendors(zhiyueModel.getVendors());
	}

	/**
	 * Cleared before refilling, so a reload replaces the rows instead of adding to them; a null
	 * Vendors leaves the list empty.
	 */
	private void setVendors(Vendors vendors) {
		venders.clear();
		if (vendors != null) {
			for (Vender vender : vendors) {
				if (Vender.supportedVender(vender.getId()))
					venders.add(vender);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Loads the user again from the server, then shows its accounts.
	 */
	public void updateVendors() {
		// REMOTE asks the server; the callback receives the loaded accounts.
		new VenderLoader(zhiyueModel, ExcuteType.REMOTE, application.isNav()).setCallbak(new VenderLoader.Callbak() {
			@Override
			public void handle(Vendors vendors) {
				// A failed load (null) keeps the rows already shown.
				if (vendors != null)
					setVendors(vendors);
			}
		}).execute();
	}

	@Override
	public int getCount() {
		return venders.size();
	}

	@Override
	public Object getItem(int position) {
		return venders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is filled again in full, including a new click listener for this row's
		// account.
		View v = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.sns_bind_item,
				parent, false);
		final Vender vender = venders.get(position);
		boolean binded = vender.isBinded();
		((ImageView) v.findViewById(R.id.sns_icon)).setImageResource(getIcon(vender.getId(), binded));
		((TextView) v.findViewById(R.id.sns_name)).setText(binded ? vender.getName() + "（" + vender.getBindName()
				+ "）" : vender.getName());
		Button button = (Button) v.findViewById(R.id.btn_bind);
		button.setText(binded ? "解除绑定" : "绑定");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The state is read again at click time, not taken from the binded value captured
				// when the row was drawn.
				if (vender.isBinded())
					unbind(vender.getId());
				else
					InternalBrowserFactory.startForResult(activity, vender.getName(), ZhiyueUrl.getSnsLoginUrl(
							vender.getId(), application.getAppId(), application.getAppDeviceId()), requestCodes
							.get(vender.getId()), vender.needCookie());
			}
		});
		return v;
	}

	/**
	 * Any id other than Sina or Tengxun gets the QQ icon; binded picks the active version.
	 */
	private static int getIcon(String id, boolean binded) {
		if (Vender.SINA_WEIBO_TAG.equals(id))
			return binded ? R.drawable.sns_sina_active : R.drawable.sns_sina;
		if (Vender.TENGXUN_WEIBO_TAG.equals(id))
			return binded ? R.drawable.sns_tengxun_active : R.drawable.sns_tengxun;
		return binded ? R.drawable.sns_qq_active : R.drawable.sns_qq;
	}

	private void unbind(final String target) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Runs off the UI thread; a parse, HTTP, network or I/O failure is printed and
					// counts as false.
					return zhiyueModel.unbind(target, true, application.isNav());
				} catch (DataParserException | HttpException | NetworkUnusableException | IOException e) {
					e.printStackTrace();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				// On success the rows are rebuilt from the model's accounts and the application is
				// told the user changed; the notice shows in both cases.
				if (success) {
					setVendors(zhiyueModel.getVendors());
					application.onUserChanged();
				}
				Notice.notice(activity, success ? "已解除绑定" : "解除绑定失败");
			}
		}.execute();
	}
}
