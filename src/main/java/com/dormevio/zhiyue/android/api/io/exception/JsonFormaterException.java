/*
 * Checked exception with a message and an optional cause, both passed straight to Exception.
 */
package com.dormevio.zhiyue.android.api.io.exception;

public class JsonFormaterException extends Exception {

	public JsonFormaterException(String message) {
		super(message);
	}

	public JsonFormaterException(String message, Throwable cause) {
		super(message, cause);
	}
}
