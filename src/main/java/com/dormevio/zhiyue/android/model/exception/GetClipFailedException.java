/*
 * Checked exception that carries only a message and adds nothing else to Exception.
 */
package com.dormevio.zhiyue.android.model.exception;

public class GetClipFailedException extends Exception {

	public GetClipFailedException(String message) {
		super(message);
	}
}
