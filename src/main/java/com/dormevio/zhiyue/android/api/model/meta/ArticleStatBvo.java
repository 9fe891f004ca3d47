/*
 * Four int counters for an article or post, shared by ArticleImageBvo and ContribBvo; each starts
 * at 0 and is replaced outright by its setter, so callers do any incrementing themselves.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class ArticleStatBvo {

	private int views;
	private int likes;
	private int shares;
	private int comments;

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

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}
}
