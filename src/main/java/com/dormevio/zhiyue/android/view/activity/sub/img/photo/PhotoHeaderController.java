package com.dormevio.zhiyue.android.view.activity.sub.img.photo;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * Shows the album name; cancel closes the screen (which returns the selection), OK goes on
 * through the Jumper.
 */
class PhotoHeaderController {

	/**
	 * Looks the views up in the activity, so call this after the content view is set. A missing id
	 * throws NullPointerException.
	 */
	public PhotoHeaderController(final Activity activity, String albumName, final Jumper jumper) {
		((TextView) activity.findViewById(R.id.header_title)).setText(albumName);
		activity.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		activity.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumper.to();
			}
		});
	}

	public interface Jumper {
		public void to();
	}
}
