package com.dormevio.zhiyue.android.model.meta.user;

import com.dormevio.zhiyue.android.api.model.meta.VoVendor;

public class Vender extends VoVendor {

	public static String SINA_WEIBO_TAG = "11"; // 微博
	public static String TENGXUN_WEIBO_TAG = "12"; // 腾讯微博
	public static String QQ_TAG = "15"; // QQ

	/**
	 * Only the three tags above are supported; null is rejected.
	 */
	public static boolean supportedVender(String id) {
		return id != null
				&& (SINA_WEIBO_TAG.equals(id) || TENGXUN_WEIBO_TAG.equals(id) || QQ_TAG
						.equals(id));
	}

	private final long createTime;

	public Vender(VoVendor voVendor) {
		super();
		// Expiry is measured from when this object was built on the client, not from any server
		// time.
		this.createTime = System.currentTimeMillis() / 1000;
		setId(voVendor.getId());
		setName(voVendor.getName());
		setIcon(voVendor.getIcon());
		setUrl(voVendor.getUrl());
		setBindName(voVendor.getBindName());
		setBinded(voVendor.isBinded());
		setWeiboUrl(voVendor.getWeiboUrl());
		setExpiredInSeconds(voVendor.getExpiredInSeconds());
	}

	public boolean needCookie() {
		return needCookie(getId());
	}

	/**
	 * Every target except Sina Weibo needs a cookie, including null and unknown ids.
	 */
	public static boolean needCookie(String target) {
		return !SINA_WEIBO_TAG.equals(target);
	}

	public long getCreateTime() {
		return createTime;
	}

	/**
	 * Only the Sina Weibo binding drops out on expiry; other vendors keep their bound flag.
	 * getId() must not be null here.
	 */
	@Override
	public boolean isBinded() {
		return super.isBinded()
				&& !(getId().equals(SINA_WEIBO_TAG) && expired());
	}

	public boolean expired() {
		return getExpiredInSeconds() != -1
				&& (System.currentTimeMillis() / 1000) - createTime > getExpiredInSeconds();
	}
}
