package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;

/**
 * Header of the post editor: cancel closes it (through its save-draft prompt), draft opens the
 * drafts screen, post runs the post listener.
 */
public class CommunityHeaderController {
	final Activity activity;
	final Button cancel;
	final Button draft;
	final Button post;
	final View.OnClickListener postListener;

	public CommunityHeaderController(Activity activity, Button cancel, Button draft, Button post,
			View.OnClickListener postListener) {
		this.activity = activity;
		this.cancel = cancel;
		this.draft = draft;
		this.post = post;
		this.postListener = postListener;
	}

	/**
	 * Until this runs the buttons keep the listeners the layout gave them; post takes postListener
	 * exactly as given, null included.
	 */
	public void bindListener() {
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only finishes the activity; whatever happens on finishing is up to the
				// activity itself.
				activity.finish();
			}
		});
		draft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DraftActivityFactory.start(activity);
			}
		});
		post.setOnClickListener(postListener);
	}
}
