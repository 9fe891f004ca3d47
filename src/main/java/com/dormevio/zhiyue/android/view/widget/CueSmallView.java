package com.dormevio.zhiyue.android.view.widget;

import android.view.View;

import com.dormevio.zhiyue.android.R;

/**
 * The small red dot in a header that tells there are new messages; the count itself is not shown.
 */
public class CueSmallView {

	private final View cue;

	public CueSmallView(View root) {
		this.cue = root.findViewById(R.id.header_cue_small);
	}

	public void show(int count) {
		// Zero and negative counts hide the dot. The root must contain header_cue_small, or cue is
		// null.
		cue.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	public void hide() {
		cue.setVisibility(View.GONE);
	}
}
