/*
 * Mutable counters of an article's views, likes, shares and comments. The four-argument
 * constructor sets all of them at once, the setters change them one by one, and the no-argument
 * constructor leaves every count at zero.
 */
package com.dormevio.zhiyue.android.model.meta.article;

public class ArticleStat {
	int views;
	int likes;
	int shares;
	/**
	 * CardMetaAtom.getHotCount reports this count as an article's heat.
	 */
	int commentCount;

	public ArticleStat() {
	}

	public ArticleStat(int views, int likes, int shares, int commentCount) {
		this.views = views;
		this.likes = likes;
		this.shares = shares;
		this.commentCount = commentCount;
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public int getShares() {
		return shares;
	}

	public void setShares(int shares) {
		this.shares = shares;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
}
