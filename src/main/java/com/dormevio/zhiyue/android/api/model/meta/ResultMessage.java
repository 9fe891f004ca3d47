/*
 * A numeric result code paired with a message text; VoActionResult extends it without adding any
 * fields.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class ResultMessage {

	private int result;
	private String message;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
