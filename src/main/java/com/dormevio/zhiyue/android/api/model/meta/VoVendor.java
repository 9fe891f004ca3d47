/*
 * One vendor entry from VoUserMe.vendors: its id, name, icon and links, whether the user has bound
 * it and under which name, and how long that binding lasts.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class VoVendor {

	private String id;
	private String name;
	private String icon;
	private String url;
	private String bindName;
	/**
	 * binded and bindName are set independently; nothing in this class keeps the two consistent.
	 */
	private boolean binded;
	private String weiboUrl;
	// -1 表示不过期
	private long expiredInSeconds;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBindName() {
		return bindName;
	}

	public void setBindName(String bindName) {
		this.bindName = bindName;
	}

	public boolean isBinded() {
		return binded;
	}

	public void setBinded(boolean binded) {
		this.binded = binded;
	}

	public String getWeiboUrl() {
		return weiboUrl;
	}

	public void setWeiboUrl(String weiboUrl) {
		this.weiboUrl = weiboUrl;
	}

	/**
	 * Same -1 sentinel as VoUserMe.getExpireSeconds, so test for it before using the value as a
	 * duration.
	 */
	public long getExpiredInSeconds() {
		return expiredInSeconds;
	}

	public void setExpiredInSeconds(long expiredInSeconds) {
		this.expiredInSeconds = expiredInSeconds;
	}
}
