package com.dormevio.zhiyue.android.model.meta.user;

import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;

/**
 * 用户
 */
public class User {

	String id;
	String name;
	String avatar;
	long createTime;
	boolean anonymous;
	int blockComment;
	int role;
	long expireSeconds;
	int vip;
	Vendors vendors;

	public User(VoUserMe voUserMe) {
		id = voUserMe.getUserId();
		name = voUserMe.getName();
		avatar = voUserMe.getAvatar();
		createTime = voUserMe.getCreateTime();
		// Only the value 1 counts as anonymous.
		anonymous = (voUserMe.getAnonymous() == 1);
		blockComment = voUserMe.getBlockComment();
		role = voUserMe.getRole();
		expireSeconds = voUserMe.getExpireSeconds();
		vip = voUserMe.getVip();
		// The Vendors list keeps a back-reference to this user.
		vendors = voUserMe.getVendors() == null ? null : new Vendors(
				voUserMe.getVendors(), this);
	}

	public Vendors getVendors() {
		return vendors;
	}

	public void setVendors(Vendors vendors) {
		this.vendors = vendors;
	}

	public long getExpireSeconds() {
		return expireSeconds;
	}

	public void setExpireSeconds(long expireSeconds) {
		this.expireSeconds = expireSeconds;
	}

	public int getVip() {
		return vip;
	}

	public boolean isVip() {
		return vip == 1 && !expired();
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public long getCreateTime() {
		return createTime;
	}

	/**
	 * Anonymous is forced true once the session has expired, while isVip and isAdmin are forced
	 * false.
	 */
	public boolean isAnonymous() {
		return anonymous || expired();
	}

	public int getBlockComment() {
		return blockComment;
	}

	public int getRole() {
		return role;
	}

	public boolean isAdmin() {
		return role == 1 && !expired();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * An expireSeconds of -1 means never expires. Otherwise the check is age since createTime in
	 * seconds, e.g. createTime 1000, now 5000, expireSeconds 3600 gives age 4000, so expired.
	 */
	private boolean expired() {
		return getExpireSeconds() != -1
				&& (System.currentTimeMillis() / 1000) - createTime > getExpireSeconds();
	}

}
