package com.dormevio.zhiyue.android.view.activity.community.message;

import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;

/**
 * The likes on one post folded into one row: how many, and the time of the newest.
 */
public class ContribLikeMessage {
	final ContribBvo post;
	/**
	 * The time of the first like met for the post.
	 */
	final long time;
	/**
	 * Starts at 0. ContribMessageList adds one for each like message it folds in, so it is at
	 * least 1 once built.
	 */
	int num;

	/**
	 * Package-private: only this package builds them.
	 */
	ContribLikeMessage(ContribBvo post, long time) {
		this.post = post;
		this.time = time;
	}

	public int getNum() {
		return num;
	}

	public String getText() {
		return post.getText();
	}

	public ContribBvo getPost() {
		return post;
	}

	public long getTime() {
		return time;
	}
}
