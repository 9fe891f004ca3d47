/*
 * Holds the current user's mark on one article or post: the like state, and whether it was read or
 * commented. The setters change it in place.
 */
package com.dormevio.zhiyue.android.model.meta.article;

/**
 * What the current user did with an article: like is 1 liked, -1 disliked, 0 neither.
 */
public class UserStat {
	/**
	 * ContribItem.likeNegation only switches this between 0 and 1; it never produces -1.
	 */
	int like;
	boolean read;
	boolean commented;

	public UserStat() {
	}

	public UserStat(int like, boolean read, boolean commented) {
		this.like = like;
		this.read = read;
		this.commented = commented;
	}

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isCommented() {
		return commented;
	}

	public void setCommented(boolean commented) {
		this.commented = commented;
	}
}
