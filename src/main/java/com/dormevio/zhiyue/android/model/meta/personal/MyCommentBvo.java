/*
 * A plain bean for a comment the user wrote, set field by field and read back through its getters;
 * it opens its article through the stored jumpingArticleId.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

/**
 * A comment the user wrote; createTime is in seconds, type 0 text and else voice of seconds
 * length.
 */
public class MyCommentBvo implements ArticleJumpable {
	String id;
	String text;
	/**
	 * Seconds, whereas CommentMessage.createTime is in milliseconds; multiply by 1000 before
	 * mixing the two, so 1500 here is 1500000 there.
	 */
	long createTime;
	String articleTitle;
	int type;
	/**
	 * Only meaningful when type is not 0.
	 */
	int seconds;
	String jumpingArticleId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public String getJumpingArticleId() {
		return jumpingArticleId;
	}

	public void setJumpingArticleId(String jumpingArticleId) {
		this.jumpingArticleId = jumpingArticleId;
	}
}
