package com.dormevio.zhiyue.android.view.activity.community.message;

import android.content.Context;
import android.view.View;

import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;

/**
 * Row click of the message list: a comment message row asks the reply listener to reply to it;
 * like rows do nothing.
 */
public class ContribMessageClickListener implements View.OnClickListener {

	public interface ReplyListener {
		void onReply(Context context, ContribMessageBvo contribMessageBvo);
	}

	private ReplyListener replyListener;

	public void setReplyListener(ReplyListener replyListener) {
		this.replyListener = replyListener;
	}

	@Override
	public void onClick(View v) {
		// The tag tells the kind of row. Only a comment holder replies; a like row, an untagged
		// view, or a click before a listener is set does nothing.
		if (replyListener != null && v.getTag() instanceof ContribCommentMessageViewHolder)
			replyListener.onReply(v.getContext(), ((ContribCommentMessageViewHolder) v.getTag()).getContribMessageBvo());
	}
}
