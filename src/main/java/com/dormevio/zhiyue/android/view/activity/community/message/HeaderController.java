/*
 * Wires the header's two buttons at construction. Close finishes the activity, and clear opens a
 * confirmation dialog whose positive button calls the listener, while the negative button only
 * dismisses it.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * Header of the message list: close finishes the screen, clear asks first and then tells the
 * listener.
 */
public class HeaderController {

	public interface OnConfirmClearListener {
		void onConfirmClear();
	}

	/**
	 * Read when the dialog is confirmed, not when the buttons are wired, so a listener set after
	 * construction still applies.
	 */
	private OnConfirmClearListener onConfirmClearListener;

	public HeaderController(final Activity activity, Button btnClear, Button btnClose) {
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(activity).setMessage("清空全部动态?")
						.setPositiveButton("清空", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// With no listener set, confirming only closes the dialog.
								if (onConfirmClearListener != null)
									onConfirmClearListener.onConfirmClear();
							}
						}).setNegativeButton("取消", null).show();
			}
		});
	}

	public void setOnConfirmClearListener(OnConfirmClearListener onConfirmClearListener) {
		this.onConfirmClearListener = onConfirmClearListener;
	}
}
