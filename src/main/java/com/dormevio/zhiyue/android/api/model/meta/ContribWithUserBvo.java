/*
 * Bundles a page of ContribBvo posts with a users map, so each post's poster is found as
 * users.get(post.getCreater()) instead of being stored in every post.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;
import java.util.Map;

/**
 * 一页帖子，附带发帖用户（以用户 id 为键）和我的反馈计数；next 为 "-1" 表示没有更多
 */
public class ContribWithUserBvo {

	private List<ContribBvo> contribs;
	/**
	 * A lookup by a creater id that the map lacks gives null, so guard before using the UserInfo.
	 */
	private Map<String, UserInfo> users;
	private MyFeedback counts;
	private String next;

	public List<ContribBvo> getContribs() {
		return contribs;
	}

	public void setContribs(List<ContribBvo> contribs) {
		this.contribs = contribs;
	}

	public Map<String, UserInfo> getUsers() {
		return users;
	}

	public void setUsers(Map<String, UserInfo> users) {
		this.users = users;
	}

	public MyFeedback getCounts() {
		return counts;
	}

	public void setCounts(MyFeedback counts) {
		this.counts = counts;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
