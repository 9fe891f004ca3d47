package com.dormevio.zhiyue.android.view.activity.vip;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessage;

/**
 * 回复目标: the comment chosen for a reply. show puts the reply prefix into the input field; the
 * ids and the prefix go with the next text or voice comment, and clear drops them.
 */
public class CommentReservedView {

	final InputMethodManager imm;
	final View startComment;
	final EditText editText;
	String articleId;
	String commentId;
	String text;

	public CommentReservedView(InputMethodManager imm, View startComment) {
		this.imm = imm;
		this.startComment = startComment;
		editText = (EditText) startComment.findViewById(R.id.text);
	}

	public void show(CommentMessage message) {
		articleId = message.getJumpingArticleId();
		commentId = message.getCommentId();
		// For display name A the prefix is "回复A：". getText returns this prefix, not what the user
		// typed after it.
		text = "回复" + message.getDisplayName() + "：";
		startComment.setVisibility(View.VISIBLE);
		editText.setText(text);
		// The cursor goes after the prefix, so the user's typing follows it.
		editText.setSelection(text.length());
		editText.requestFocus();
		imm.showSoftInput(editText, 0);
	}

	public String getArticleId() {
		return articleId;
	}

	public String getCommentId() {
		return commentId;
	}

	public String getText() {
		return text;
	}

	/**
	 * The input field's text and visibility stay as they are. Only the reply target and the
	 * keyboard are reset.
	 */
	public void clear() {
		articleId = null;
		commentId = null;
		text = null;
		imm.hideSoftInputFromWindow(startComment.getWindowToken(), 0);
	}
}
