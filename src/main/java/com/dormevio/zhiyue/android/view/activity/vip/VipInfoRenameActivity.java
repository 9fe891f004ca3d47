/*
 * Lets the user change their nickname and hands the new name back to the caller. start() opens the
 * screen for a result, passing the current name, and onCreate fills the field with it. The
 * header's right button sends the text as typed to a ChangeNameTask, which calls the model's
 * updateUserName off the UI thread. The task packs the outcome into a Result that carries at most
 * one of a new name, a server message or an exception, then hands it to the callback on the UI
 * thread. On success with a non-blank name, the callback returns that name under NAME with
 * OK_RESULT and closes the screen.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

/**
 * 修改昵称
 * 
 */
public class VipInfoRenameActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

	/**
	 * When resultCode is OK_RESULT, the caller reads the new name from the NAME extra of the
	 * returned Intent.
	 */
	public static void start(Activity activity, String name, int request_code) {

		Intent intent = new Intent(activity, VipInfoRenameActivity.class);

		intent.putExtra(NAME, name);

		activity.startActivityForResult(intent, request_code);

	}

	EditText name;
	public static final int OK_RESULT = 1;
	public static final String NAME = "name";

	@Override
	public void btnActionHeaderLeft(View v) {

		finish();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_info_rename);
		super.initSlidingMenu();

		name = (EditText) findViewById(R.id.text);

		String inputtext = getIntent().getStringExtra(NAME);

		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// A missing or blank extra leaves the field empty; otherwise the cursor is placed after
		// the filled-in text so typing appends to it.
		if (StringUtils.isNotBlank(inputtext)) {
			name.setText(inputtext);
			name.setSelection(inputtext.length());
		}

	}

	@Override
	public void btnActionHeaderRight0(View v) {

		String nameStr = name.getText().toString();

		// Blank input is rejected here, so no request is sent.
		if (StringUtils.isBlank(nameStr)) {

			notice("字符不能为空");

		} else {
			final ZhiyueApplication app = (ZhiyueApplication) getApplication();
			new ChangeNameTask(app.getZhiyueModel(), nameStr).setCallback(new ChangeNameCallback() {

				@Override
				public void handle(String changedName, String message, Exception e) {
					// A thrown exception is checked before the server message.
					if (e != null) {
						notice("修改昵称失败：" + e.getMessage());
					} else if (StringUtils.isNotBlank(message)) {
						notice("修改昵称失败：" + message);
					} else {
						notice("修改昵称成功");
						// App-wide user state is refreshed before the screen decides whether to
						// close.
						app.onUserChanged();

						if (StringUtils.isNotBlank(changedName)) {
							Intent intent = new Intent();
							intent.putExtra(NAME, changedName);
							setResult(OK_RESULT, intent);
							finish();
						}
					}
				}

			}).execute();
		}
	}

	public interface ChangeNameCallback {
		void handle(String name, String message, Exception e);
	}

	/**
	 * Carries the task's outcome from doInBackground to onPostExecute; for a given run, only one
	 * field is assigned.
	 */
	class Result {
		String name;
		String message;
		Exception e;
	}

	private class ChangeNameTask extends AsyncTask<Void, Void, Result> {

		private ZhiyueModel zhiyueModel;
		private String name;
		ChangeNameCallback callback;

		public ChangeNameTask(ZhiyueModel zhiyueModel, String name) {
			this.zhiyueModel = zhiyueModel;
			this.name = name;
		}

		public ChangeNameTask setCallback(ChangeNameCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected Result doInBackground(Void... params) {
			Result result = new Result();
			try {
				// A result code of 0 records the requested name; any other code leaves name null
				// and keeps the server's message instead.
				ResultMessage resultMessage = zhiyueModel.updateUserName(this.name);
				if (resultMessage.getResult() == 0)
					result.name = name;
				else
					result.message = resultMessage.getMessage();

				return result;
			} catch (Exception e) {
				result.e = e;
				return result;
			}
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// Nothing is reported if no callback was set or the task was cancelled.
			if (callback != null && !this.isCancelled())
				callback.handle(result.name, result.message, result.e);
		}

	}

}
