package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.api.model.meta.UserInfo;

/**
 * A user the current user blocked in the community.
 */
public class BlockedUser {
	/**
	 * Name and id are read through the user each time.
	 */
	final UserInfo user;

	public BlockedUser(UserInfo user) {
		this.user = user;
	}

	/**
	 * user must not be null. Both getters call through it.
	 */
	public String getId() {
		return user.getId();
	}

	public String getName() {
		return user.getName();
	}
}
