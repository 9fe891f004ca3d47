/*
 * Holds the views of one like row and the ContribLikeMessage it shows. Unlike the comment holder
 * it is not an AudioView, and ContribMessageClickListener ignores rows tagged with it.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import android.widget.TextView;

/**
 * The views of a msg_item_like row and the folded likes it shows.
 */
public class ContribLikeMessageViewHolder {
	private ContribLikeMessage msgLike;
	private TextView like;
	private TextView post;
	private TextView borderTime;
	private TextView type;

	/**
	 * Set on each bind so the holder tracks which folded likes the row now shows.
	 */
	public void setMsgLike(ContribLikeMessage msgLike) {
		this.msgLike = msgLike;
	}

	public TextView getLike() {
		return like;
	}

	public void setLike(TextView like) {
		this.like = like;
	}

	public TextView getPost() {
		return post;
	}

	public void setPost(TextView post) {
		this.post = post;
	}

	public TextView getBorderTime() {
		return borderTime;
	}

	public void setBorderTime(TextView borderTime) {
		this.borderTime = borderTime;
	}

	public TextView getType() {
		return type;
	}

	public void setType(TextView type) {
		this.type = type;
	}
}
