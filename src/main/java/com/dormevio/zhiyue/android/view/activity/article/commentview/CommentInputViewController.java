/*
 * Wires a CommentInputView to comment submission. Its touch, editor-action and post callbacks
 * first check that the user is signed in and not blocked, then build a text or audio draft aimed
 * at the current reply target and pass it to DraftUploadService. The replyMeta field holds that
 * target: beginReplyMeta switches it, and sending from the keyboard or posting through the post
 * listener puts it back to defaultReplyMeta. isNotAnonymous has side effects: it sets snsBindShow
 * and opens the login screen for a result, so the view's context must be an Activity.
 */
package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.AudioCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TextCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

/**
 * 1.负责评论录音 2.负责评论输入
 * 
 */
public class CommentInputViewController {
	/**
	 * Target of a comment: reservedText is handed to beginReply to prefill the input, and
	 * articleId and commentId are copied into every draft built while this target is current.
	 */
	public static class ReplyMeta {
		public final String reservedText;
		public final String articleId;
		public final String commentId;

		public ReplyMeta(String reservedText, String articleId, String commentId) {
			super();
			this.reservedText = reservedText;
			this.articleId = articleId;
			this.commentId = commentId;
		}
	}

	final Context context;
	final CommentInputView commentInputView;
	final ZhiyueModel zhiyueModel;
	/**
	 * When false, setVisible keeps the input shown even when asked to hide it.
	 */
	final boolean needHide;
	/**
	 * Request code passed to VipLoginActivity.startForResult when a signed-out user tries to
	 * comment.
	 */
	final int LOGIN_FOR_COMMENT_FLAG;

	/**
	 * Set to true by isNotAnonymous when the login screen is opened, and cleared only through
	 * setSnsBindShow.
	 */
	boolean snsBindShow = false;
	final ReplyMeta defaultReplyMeta;
	/**
	 * Stays null until the end of the constructor, after all listeners are installed.
	 */
	ReplyMeta replyMeta = null;

	public CommentInputViewController(CommentInputView commentInputView,
			int LOGIN_FOR_COMMENT_FLAG, boolean needHide,
			final ReplyMeta defaultReplyMeta) {
		context = commentInputView.getContext();
		this.commentInputView = commentInputView;
		this.LOGIN_FOR_COMMENT_FLAG = LOGIN_FOR_COMMENT_FLAG;
		this.needHide = needHide;
		ZhiyueApplication application = (ZhiyueApplication) context
				.getApplicationContext();
		this.zhiyueModel = application.getZhiyueModel();

		this.defaultReplyMeta = defaultReplyMeta;
		
		// Shared by the edit field and the recorder. Thanks to short-circuiting, once snsBindShow
		// is true isNotAnonymous is not called again, so repeated touches do not reopen the login
		// screen.
		final View.OnTouchListener userActionReceiver = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return snsBindShow == false && isNotAnonymous()
					&& !VenderLoader.checkBlocked(zhiyueModel.getUser(), context);
			}
		};

		this.commentInputView.setEditOnTouchListener(userActionReceiver);
		this.commentInputView.setAudioOnRecordListener(userActionReceiver);

		this.commentInputView
				.setEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// A signed-out user has already been sent to login by the check, so the
						// action is passed on unhandled.
						if (!isNotAnonymous())
							return false;

						// A blocked user's send is reported as handled, so nothing is posted and
						// nothing further happens.
						if (VenderLoader.checkBlocked(zhiyueModel.getUser(), context))
							return true;

						// Only send and done submit the comment; other editor actions return false
						// and keep default handling.
						if (actionId == EditorInfo.IME_ACTION_SEND
								|| actionId == EditorInfo.IME_ACTION_DONE) {
							String text = v.getText().toString();
							// Blank or whitespace-only text shows a notice and posts nothing, and
							// the reply target is left as it was.
							if (StringUtils.isNotBlank(text)) {
								TextCommentDraft draft = new TextCommentDraft(
										System.currentTimeMillis(),
										CommentInputViewController.this.replyMeta.articleId,
										CommentInputViewController.this.replyMeta.commentId,
										text, false, UploadStat.UN_PROCESS);
								DraftUploadService.start(context, draft, false);
								// As with the post button, the text is cleared and the target goes
								// back to the default.
								v.setText("");
								CommentInputViewController.this.replyMeta = defaultReplyMeta;
							} else {
								Notice.notice(context, "评论内容不能为空");
								return false;
							}
							return true;
						}
						return false;
					}
				});

		// In both post paths below, the input is hidden and the target is reset even when the
		// sign-in or block check fails.
		this.commentInputView
				.setOnCommentPostListener(new CommentInputView.OnCommentPostListener() {
					/**
					 * text - 可能存在
					 **/
					@Override
					public void onPost(String audioPath, long audioLen,
							String audioText) {
						if (isNotAnonymous() && !VenderLoader.checkBlocked(zhiyueModel.getUser(), context)) {
							AudioCommentDraft draft = new AudioCommentDraft(
									System.currentTimeMillis(),
									CommentInputViewController.this.replyMeta.articleId,
									CommentInputViewController.this.replyMeta.commentId,
									audioText, "m4a", audioPath, "" + audioLen,
									UploadStat.UN_PROCESS);
							DraftUploadService.start(context, draft, false);
						}
						setVisible(false);
						CommentInputViewController.this.replyMeta = CommentInputViewController.this.defaultReplyMeta;
					}

					@Override
					public void onPost(String text) {
						if (isNotAnonymous() && !VenderLoader.checkBlocked(zhiyueModel.getUser(), context)) {
							TextCommentDraft draft = new TextCommentDraft(
									System.currentTimeMillis(),
									CommentInputViewController.this.replyMeta.articleId,
									CommentInputViewController.this.replyMeta.commentId,
									text, false, UploadStat.UN_PROCESS);
							DraftUploadService.start(context, draft, false);
						}
						setVisible(false);
						CommentInputViewController.this.replyMeta = CommentInputViewController.this.defaultReplyMeta;
					}
				});
		// Only set once the listeners exist; they read replyMeta when they fire, not when they are
		// created.
		replyMeta = defaultReplyMeta;
	}

	public void setSnsBindShow(boolean v) {
		snsBindShow = v;
	}

	/**
	 * Returns false and restores the default target only for a signed-in user who is blocked. A
	 * signed-out user gets the login prompt, then still falls through to the reply branch and true
	 * is returned.
	 */
	public boolean beginReplyMeta(final ReplyMeta replyMeta) {
		if (isNotAnonymous() && VenderLoader.checkBlocked(zhiyueModel.getUser(), context)) {
            this.replyMeta = defaultReplyMeta;
            return false;
        } else {
            this.replyMeta = replyMeta;
            commentInputView.beginReply(replyMeta.reservedText);
            return true;
        }
	}

	/**
	 * Hides the view only when needHide is set and b is false; every other combination shows it.
	 */
	public void setVisible(boolean b) {
		if (needHide && !b) {
			commentInputView.setVisible(b);
		} else {
			commentInputView.setVisible(true);
		}
	}

	/**
	 * Besides answering, a signed-out or missing user triggers a notice, sets snsBindShow, and
	 * starts the login activity via a cast of context to Activity.
	 */
	private boolean isNotAnonymous() {
		User user = zhiyueModel.getUser();
		if (user == null || user.isAnonymous()) {
			snsBindShow = true;
			Notice.notice(context, "必须先登陆才能评论");
			VipLoginActivity
					.startForResult((Activity) context, LOGIN_FOR_COMMENT_FLAG);
			return false;
		}
		return true;
	}

}
