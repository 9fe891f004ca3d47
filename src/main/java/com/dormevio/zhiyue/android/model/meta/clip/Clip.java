package com.dormevio.zhiyue.android.model.meta.clip;

/**
 * A loaded clip; next is its paging cursor, "-1" when there is no further page.
 */
public class Clip {
	/**
	 * Null means no page has been read yet.
	 */
	String next;

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
