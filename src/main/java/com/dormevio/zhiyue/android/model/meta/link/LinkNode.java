package com.dormevio.zhiyue.android.model.meta.link;

/**
 * A node of a singly linked list.
 */
public class LinkNode<T> {
	/**
	 * data is fixed, and only the link can change. There is no locking here, so the list owner
	 * must provide it.
	 */
	final T data;
	LinkNode<T> next;

	public LinkNode(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}

	public LinkNode<T> getNext() {
		return next;
	}

	public void setNext(LinkNode<T> next) {
		this.next = next;
	}
}
