/*
 * Lists the SNS vendors through SNSBindAdapter, which is handed the three bind request codes.
 * After a successful bind, onActivityResult refreshes the list, tells the application the user
 * changed and sets result 1, which ArticleActivity waits for before it shares.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.sns.SNSBindAdapter;

/**
 * The SNS accounts with bind and unbind. The result is 1 once an account was bound here.
 */
public class SettingSNSConnectionActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {
	/**
	 * The three bind codes are consecutive, from 3 to 5, so onActivityResult can accept all of
	 * them with one range check.
	 */
	private static final int REQUEST_BIND_SINA = 3;
	private static final int REQUEST_BIND_TENGXUN_WEIBO = 4;
	private static final int REQUEST_BIND_QQ = 5;

	SNSBindAdapter snsBindAdapter;

	public static void startForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, SettingSNSConnectionActivity.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_list);
		super.initSlidingMenu();
		setHeaderTitle(getString(R.string.title_sns_connection));
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		snsBindAdapter = new SNSBindAdapter(application, application.getZhiyueModel(), this, REQUEST_BIND_SINA,
				REQUEST_BIND_TENGXUN_WEIBO, REQUEST_BIND_QQ);
		((ListView) findViewById(R.id.list)).setAdapter(snsBindAdapter);
		// Loads the vendor rows when the screen is created; a successful bind loads them again.
		snsBindAdapter.updateVendors();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, such as 2, is ignored here after super has seen it.
		if (requestCode < REQUEST_BIND_SINA || requestCode > REQUEST_BIND_QQ)
			return;
		if (resultCode == RESULT_OK) {
			snsBindAdapter.updateVendors();
			notice(R.string.bind_success);
			((ZhiyueApplication) getApplication()).onUserChanged();
			setResult(1);
		} else {
			notice(R.string.bind_fail);
		}
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}
}
