/*
 * Shows a badge count in a TextView and hides the view for zero; resId decides what text is shown.
 */
package com.dormevio.zhiyue.android.view.controller;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.MyFeedback;
import com.dormevio.zhiyue.android.view.activity.vip.NewMessageChecker;

public class TextViewBabdgeRefresher implements BadgeRefreshable {

	TextView textView;
	int resId;
	Context context;
	
	public TextViewBabdgeRefresher(Context context, TextView textView, int resId) {
		this.textView = textView;
		this.context = context;
		this.resId = resId;
	}

	@Override
	public void clear() {
		set(0);
	}

	@Override
	public void set(int badge) {
		if (textView != null) {
			if(badge == 0) {
				textView.setVisibility(View.GONE);
			} else {
				textView.setVisibility(View.VISIBLE);
				// resId 0 shows the bare number. resId -1 shows the feedback text from the
				// application's NewMessageChecker and hides the view when there is none. Any other
				// value is a string resource used as a format with the count passed as a String,
				// so it needs a %s placeholder: a format "%s new" with badge 3 gives "3 new".
				if (resId == 0) {
					textView.setText(badge +"");
				} else if (resId == -1) {
					ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
					NewMessageChecker newMessageChecker = application.getNewMessageChecker();
                    MyFeedback feedback = newMessageChecker != null ? newMessageChecker.getMyFeedback() : null;
                    if (feedback != null) {
                    	textView.setText(feedback.toString());
                    } else {
                    	textView.setVisibility(View.GONE);	
                    }
				} else {
					textView.setText(String.format(context.getString(resId), badge+""));
				}
			}
		}
	}

}
