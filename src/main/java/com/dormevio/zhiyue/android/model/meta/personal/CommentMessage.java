/*
 * A plain bean for one comment addressed to the user, filled field by field through its setters
 * and read back through the matching getters; it joins the other article-opening rows through
 * getJumpingArticleId, which returns the stored id unchanged.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

/**
 * A comment addressed to the user; title names the article, createTime is in milliseconds,
 * commentType is 0 for text and else voice of seconds length.
 */
public class CommentMessage implements ArticleJumpable {
	String title;
	String avatar;
	String displayName;
	/**
	 * Milliseconds, unlike MyCommentBvo.createTime, which is in seconds, so the two row types
	 * cannot be compared without converting one of them.
	 */
	long createTime;
	/**
	 * Decides which of text and seconds applies: 0 means a text comment, and any other value means
	 * a voice comment whose length is seconds.
	 */
	int commentType;
	String text;
	int seconds;
	String commentId;
	String jumpingArticleId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getCommentType() {
		return commentType;
	}

	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getJumpingArticleId() {
		return jumpingArticleId;
	}

	public void setJumpingArticleId(String jumpingArticleId) {
		this.jumpingArticleId = jumpingArticleId;
	}
}
