/*
 * Turns a tap on a contribution message into a reply. For message types 2 and TARGET, it builds a
 * "@name：" prompt from the acting user's name and a reply target of post id and comment id. It
 * passes these to the shared comment input controller and shows the box only if the controller
 * accepts the reply. Other types do nothing.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import android.content.Context;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController;

public class ContribMessageReply implements ContribMessageClickListener.ReplyListener {

	final CommentInputViewController commentInputViewController;

	public ContribMessageReply(CommentInputViewController commentInputViewController) {
		this.commentInputViewController = commentInputViewController;
	}

	@Override
	public void onReply(Context context, ContribMessageBvo contribMessageBvo) {
		int type = contribMessageBvo.getType();
		// Only these two type codes open the reply box; the message must then carry a comment and
		// a post, since both ids are read without null checks.
		if (type == 2 || type == ContribMessageType.TARGET.code) {
			String reply = context.getResources().getString(R.string.msg_reply);
			reply = reply + "  @ " + contribMessageBvo.getActionUser().getName() + "：";
			String commentId = contribMessageBvo.getComment().getId();
			CommentInputViewController.ReplyMeta replyMeta = new CommentInputViewController.ReplyMeta(reply, contribMessageBvo.getPost().getId(),
					commentId);
			// Showing the box depends on beginReplyMeta returning true, so a refused reply leaves
			// it hidden.
			if (commentInputViewController.beginReplyMeta(replyMeta)) {
				commentInputViewController.setVisible(true);
			}
		}
	}

}
