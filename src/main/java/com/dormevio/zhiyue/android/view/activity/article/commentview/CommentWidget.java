/*
 * Holds a comment button and its count label. It shows the count, or placeholder text when there
 * is none, and toggles both views' visibility together.
 */
package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.widget.ImageButton;
import android.widget.TextView;

/***
 * 评论按钮 无状态办理
 * 
 */
public class CommentWidget {
	final ImageButton commentButton;
	final TextView commentCount;

	public CommentWidget(final ImageButton commentButton,
			final TextView commentCount) {
		super();
		this.commentButton = commentButton;
		this.commentCount = commentCount;
	}

	/**
	 * 设置显示的评论数
	 * 
	 * @param count
	 */
	public void setCommentCount(int count) {
		// Zero or negative counts show the placeholder: 0 gives "暂无评论" and 5 gives "5".
		if (count > 0) {
			commentCount.setText(count + "");
		} else {
			commentCount.setText("暂无评论");
		}
	}

	public ImageButton getImageButton() {
		return commentButton;
	}

	public void setVisibility(int visibility) {
		commentButton.setVisibility(visibility);
		commentCount.setVisibility(visibility);
	}
}
