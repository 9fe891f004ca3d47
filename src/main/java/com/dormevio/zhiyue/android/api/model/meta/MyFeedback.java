/*
 * Counter bean created either empty or with all three counts; its two helpers read only comment
 * and star.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 我的帖子收到的新评论数、新赞数，以及新帖子数
 */
public class MyFeedback {

	private int comment;
	private int star;
	private int contribCount;

	public MyFeedback() {
	}

	public MyFeedback(int comment, int star, int contribCount) {
		this.comment = comment;
		this.star = star;
		this.contribCount = contribCount;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public int getContribCount() {
		return contribCount;
	}

	public void setContribCount(int contribCount) {
		this.contribCount = contribCount;
	}

	/**
	 * True only when comment and star are both 0; contribCount is ignored, so new posts alone
	 * still count as no message.
	 */
	public boolean noMessage() {
		return comment == 0 && star == 0;
	}

	/**
	 * 显示给用户的提醒文字
	 */
	@Override
	public String toString() {
		// For example, comment 3 and star 5 give "收到3条评论、5个赞"; contribCount is not shown.
		return "收到" + comment + "条评论、" + star + "个赞";
	}
}
