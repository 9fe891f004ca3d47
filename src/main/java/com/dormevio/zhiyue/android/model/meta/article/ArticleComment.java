/*
 * Mutable bean for one comment. A no-argument constructor plus a setter per field let it be filled
 * field by field. It can also be built whole through the full constructor.
 */
package com.dormevio.zhiyue.android.model.meta.article;

/**
 * A comment on an article or post. Round-tripped as JSON to the comment screen.
 */
public class ArticleComment {
	String id;
	String userName;
	String userImageId;
	String text;
	/**
	 * the weibo vendor tag the comment came from, see Vender
	 */
	String source;
	long createTime;
	/**
	 * 0 text, 1 voice
	 */
	int type;
	/**
	 * voice length in seconds
	 */
	int second;
	int blocked;

	/**
	 * Leaves every field at its default, null or 0, until setters fill it.
	 */
	public ArticleComment() {
	}

	/**
	 * The arguments map one to one onto the fields in declaration order.
	 */
	public ArticleComment(String id, String userName, String userImageId,
			String text, String source, long createTime, int type, int second,
			int blocked) {
		this.id = id;
		this.userName = userName;
		this.userImageId = userImageId;
		this.text = text;
		this.source = source;
		this.createTime = createTime;
		this.type = type;
		this.second = second;
		this.blocked = blocked;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserImageId() {
		return userImageId;
	}

	public void setUserImageId(String userImageId) {
		this.userImageId = userImageId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * milliseconds
	 */
	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public int getBlocked() {
		return blocked;
	}

	public void setBlocked(int blocked) {
		this.blocked = blocked;
	}
}
