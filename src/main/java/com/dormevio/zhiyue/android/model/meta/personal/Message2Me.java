package com.dormevio.zhiyue.android.model.meta.personal;

/**
 * A message to the user, with the article it links to (none when the title is blank);
 * createTime is in milliseconds.
 */
public class Message2Me implements ArticleJumpable {
	/**
	 * Milliseconds, like CommentMessage, not seconds as in MyCommentBvo.
	 */
	long createTime;
	String text;
	/**
	 * Blank when the message links to no article.
	 */
	String jumpingArticleTitle;
	String jumpingArticleId;

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getJumpingArticleTitle() {
		return jumpingArticleTitle;
	}

	public void setJumpingArticleTitle(String jumpingArticleTitle) {
		this.jumpingArticleTitle = jumpingArticleTitle;
	}

	public String getJumpingArticleId() {
		return jumpingArticleId;
	}

	public void setJumpingArticleId(String jumpingArticleId) {
		this.jumpingArticleId = jumpingArticleId;
	}
}
