/*
 * Wraps the single int code returned by a like action; it starts at 0.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class LikeResult {

	private int code;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
