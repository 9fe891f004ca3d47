/*
 * Mutable bean for update-check data; every field is a String that starts as null and changes only
 * through its setter.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 最新版本号、强制更新的版本（空表示可选更新）、安装包地址和说明
 */
public class AppVersion {

	private String version;
	/**
	 * Holds a version string, not a flag; the class comment treats an empty value as an optional
	 * update.
	 */
	private String forceVersion;
	private String url;
	private String desc;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getForceVersion() {
		return forceVersion;
	}

	public void setForceVersion(String forceVersion) {
		this.forceVersion = forceVersion;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
