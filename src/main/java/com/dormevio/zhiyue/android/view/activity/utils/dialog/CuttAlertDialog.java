/*
 * Wraps an AlertDialog.Builder configured once in the constructor; show builds and displays a
 * dialog from it, and each button forwards to its listener.
 */
package com.dormevio.zhiyue.android.view.activity.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirm dialog with a title and two buttons; either button dismisses it. The negative listener
 * may be null.
 */
public class CuttAlertDialog {

	public interface PositiveListener {
		void onClick();
	}

	public interface NegativeListener {
		void onClick();
	}

	private final AlertDialog.Builder builder;

	public CuttAlertDialog(Context context, final PositiveListener positiveListener,
			final NegativeListener negativeListener, String title, String positiveText, String negativeText) {
		builder = new AlertDialog.Builder(context).setTitle(title)
				.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Called without a null check, so a positive listener must be given.
						positiveListener.onClick();
					}
				}).setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (negativeListener != null)
							negativeListener.onClick();
					}
				});
	}

	public void show() {
		// Each call creates and shows a new dialog from the same builder.
		builder.show();
	}
}
