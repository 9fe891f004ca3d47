/*
 * Bean for an app's build configuration: identity, appearance, on/off switches stored as ints,
 * free text, and a String map of runtime settings. It has no logic, and each field is read and
 * written only through its getter and setter.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.Map;

/**
 * App 的构建参数；int 标志以 1 表示开启
 */
public class BuildParam {

	/**
	 * Numeric id, unlike the String ids used by the other beans in this package.
	 */
	private long id;
	private String name;
	private String theme;
	private int listStyle;
	private int appType;
	/**
	 * This and the following int switches are tested with == 1, since the class comment defines 1
	 * as on; any other value, including the default 0, reads as off.
	 */
	private int userUpload;
	private int full;
	private int defaultShare;
	private int push;
	private String intro;
	private int ad;
	private String qr;
	private String androidAdSlot;
	/**
	 * Free-form key/value settings; getRuntime returns the stored map itself, so changes made
	 * through it alter this object.
	 */
	private Map<String, String> runtime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public int getListStyle() {
		return listStyle;
	}

	public void setListStyle(int listStyle) {
		this.listStyle = listStyle;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public int getUserUpload() {
		return userUpload;
	}

	public void setUserUpload(int userUpload) {
		this.userUpload = userUpload;
	}

	public int getFull() {
		return full;
	}

	public void setFull(int full) {
		this.full = full;
	}

	public int getDefaultShare() {
		return defaultShare;
	}

	public void setDefaultShare(int defaultShare) {
		this.defaultShare = defaultShare;
	}

	public int getPush() {
		return push;
	}

	public void setPush(int push) {
		this.push = push;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getAd() {
		return ad;
	}

	public void setAd(int ad) {
		this.ad = ad;
	}

	public String getQr() {
		return qr;
	}

	public void setQr(String qr) {
		this.qr = qr;
	}

	public String getAndroidAdSlot() {
		return androidAdSlot;
	}

	public void setAndroidAdSlot(String androidAdSlot) {
		this.androidAdSlot = androidAdSlot;
	}

	public Map<String, String> getRuntime() {
		return runtime;
	}

	public void setRuntime(Map<String, String> runtime) {
		this.runtime = runtime;
	}
}
