/*
 * Has no setters: both values are fixed in the constructor, and getContent returns the raw JSON
 * text exactly as it was passed in.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 解析得到的对象，以及它的原始 JSON
 */
public class MetaWithContent<T> {

	private T meta;
	private String content;

	public MetaWithContent(T meta, String content) {
		this.meta = meta;
		this.content = content;
	}

	public T getMeta() {
		return meta;
	}

	public String getContent() {
		return content;
	}
}
