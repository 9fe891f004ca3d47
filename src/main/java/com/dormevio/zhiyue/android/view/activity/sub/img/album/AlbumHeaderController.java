/*
 * Wires the album screen's two header buttons. Cancel finishes with RESULT_CANCELED, and OK hands
 * off to the Jumper, through which AlbumActivity returns its selection.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.album;

import android.app.Activity;
import android.view.View;

import com.dormevio.zhiyue.android.R;

import java.util.ArrayList;

class AlbumHeaderController {
	@SuppressWarnings("unchecked")
	public AlbumHeaderController(final Activity activity,
			final ArrayList<String> selectImgs, final Jumper jumper) {
		activity.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.setResult(Activity.RESULT_CANCELED);
						activity.finish();
					}
				});
		activity.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						jumper.to();
					}
				});
	}

	/**
	 * Callback run by the OK button; AlbumActivity also runs it when PhotoActivity returns JUMP.
	 */
	public interface Jumper {
		public void to();
	}
}
