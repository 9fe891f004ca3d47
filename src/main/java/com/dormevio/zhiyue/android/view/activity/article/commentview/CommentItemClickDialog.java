/*
 * Builds the list dialog shown for one comment. The menu entries are chosen per comment: reply is
 * left out when the comment's blocked flag is nonzero. A click is mapped back through the same
 * list to an action. Reply forwards the comment's id and user name to the listener, inform runs
 * InformCommentTask and shows the result, and cancel does nothing. The dialog is dismissed after
 * every choice.
 */
package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.ayncio.InformCommentTask;

import java.util.ArrayList;

/**
 * 评论内容对话框逻辑
 * 
 */
public class CommentItemClickDialog {

	/**
	 * Decides what a click does; desc in Action is only the displayed label.
	 */
	private static enum ActionType {
		REPLY, INFORM, CANCEL
	}

	private static class Action {
		final String desc;
		final ActionType action;

		private Action(String desc, ActionType action) {
			this.desc = desc;
			this.action = action;
		}
	}

	/**
	 * Shared, immutable menu entries reused by every dialog.
	 */
	private static Action ACTION_REPLY = new Action("回复评论",
			ActionType.REPLY);
	private static Action ACTION_INFORM = new Action("举报评论",
			ActionType.INFORM);
	private static Action ACTION_CANCEL = new Action("取消",
			ActionType.CANCEL);

	public static interface OnReplyClickListener {
		void onReply(final String replyId, final String userName);
	}

	static public AlertDialog create(final Context context,
			final ArticleComment articleComment,
			final OnReplyClickListener replyClickListener) {

		// Captured by the click listener, so `which` indexes the same ordered list the labels were
		// built from. For example, a blocked comment gives [INFORM, CANCEL], and which=0 means
		// inform.
		final ArrayList<Action> actions = new ArrayList<Action>(3);
		
		// Any nonzero value counts as blocked.
		final boolean blocked = articleComment.getBlocked() != 0;
		
		if (!blocked) {
			actions.add(ACTION_REPLY);
		}
		actions.add(ACTION_INFORM);
		actions.add(ACTION_CANCEL);

		CharSequence[] descs = new CharSequence[actions.size()];
		for (int i = 0; i < descs.length; ++i) {
			descs[i] = actions.get(i).desc;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.btn_comment_next);
		builder.setItems(descs, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Action action = actions.get(which);
				switch (action.action) {
				case REPLY:
					// A null listener is allowed; the reply choice then only dismisses the dialog.
					if(replyClickListener != null) {
						replyClickListener.onReply(articleComment.getId(),articleComment.getUserName());
					}
					break;
				case INFORM:
					ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
					new InformCommentTask(context, articleComment.getId(), 2,
							application.getZhiyueModel()).setCallbak(new InformCommentTask.Callbak() {
								@Override
								public void handle(Integer result) {
									// A result of 0 is reported as success; any other value is
									// reported as failure.
									Notice.notice(context, (result == 0 ? "举报成功" : "举报失败"));
								}
							}).execute();
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		// Lets a tap outside the list close it without choosing an action.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

}
