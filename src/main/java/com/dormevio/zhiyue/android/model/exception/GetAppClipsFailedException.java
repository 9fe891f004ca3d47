/*
 * Checked exception that carries only a message and adds nothing else to Exception.
 */
package com.dormevio.zhiyue.android.model.exception;

public class GetAppClipsFailedException extends Exception {

	public GetAppClipsFailedException(String message) {
		super(message);
	}
}
