/*
 * Checked exception with a message and an optional cause; both constructors pass straight to
 * Exception.
 */
package com.dormevio.zhiyue.android.api.io.exception;

public class NetworkUnusableException extends Exception {

	public NetworkUnusableException(String message) {
		super(message);
	}

	public NetworkUnusableException(String message, Throwable cause) {
		super(message, cause);
	}
}
