/*
 * The profile that MetaParser.toUserMe parses from JSON: identity strings, account times, several
 * integer settings, the VoVendor accounts and a list of ClipMeta entries. Every field is a plain
 * bean property, and both lists are kept as given, not copied.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.List;

public class VoUserMe {

	private String userId;
	private String name;
	private String avatar;
	// 秒
	private long createTime;
	private int anonymous;
	private int blockComment;
	private int role;
	// -1 表示不过期
	private long expireSeconds;
	private int vip;
	private List<VoVendor> vendors;
	/**
	 * Same element type as the list MetaParser.toAppColumns returns.
	 */
	private List<ClipMeta> navi;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * The value is in seconds, so multiply by 1000L before building a millisecond time, e.g.
	 * 1500000000 s becomes 1500000000000 ms.
	 */
	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getAnonymous() {
		return anonymous;
	}

	public void setAnonymous(int anonymous) {
		this.anonymous = anonymous;
	}

	public int getBlockComment() {
		return blockComment;
	}

	public void setBlockComment(int blockComment) {
		this.blockComment = blockComment;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	/**
	 * Test for the -1 sentinel before using this value as a duration.
	 */
	public long getExpireSeconds() {
		return expireSeconds;
	}

	public void setExpireSeconds(long expireSeconds) {
		this.expireSeconds = expireSeconds;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public List<VoVendor> getVendors() {
		return vendors;
	}

	public void setVendors(List<VoVendor> vendors) {
		this.vendors = vendors;
	}

	public List<ClipMeta> getNavi() {
		return navi;
	}

	public void setNavi(List<ClipMeta> navi) {
		this.navi = navi;
	}
}
