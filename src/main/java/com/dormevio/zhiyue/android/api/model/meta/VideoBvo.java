/*
 * Holds a single video URL string, null until set.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class VideoBvo {

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
