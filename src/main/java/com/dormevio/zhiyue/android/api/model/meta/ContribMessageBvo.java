/*
 * Bean for one activity entry that joins a type code, the acting UserInfo, and the CommentBvo and
 * ContribBvo it concerns; ContribMessageListBvo collects these into pages.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 帖子动态消息：actionUser 对 post（或 post 下的评论 target）做了 type 所示的操作
 */
public class ContribMessageBvo {

	/**
	 * Only a code; this class does not define its values, so check how senders set it before
	 * branching on it.
	 */
	private int type;
	private UserInfo actionUser;
	// 毫秒
	private long time;
	private CommentBvo target;
	// 可为 null
	private CommentBvo comment;
	private ContribBvo post;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public UserInfo getActionUser() {
		return actionUser;
	}

	public void setActionUser(UserInfo actionUser) {
		this.actionUser = actionUser;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public CommentBvo getTarget() {
		return target;
	}

	public void setTarget(CommentBvo target) {
		this.target = target;
	}

	public CommentBvo getComment() {
		return comment;
	}

	public void setComment(CommentBvo comment) {
		this.comment = comment;
	}

	public ContribBvo getPost() {
		return post;
	}

	public void setPost(ContribBvo post) {
		this.post = post;
	}
}
