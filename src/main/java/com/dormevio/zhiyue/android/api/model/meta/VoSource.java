/*
 * Carries only a source name string, null until set.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class VoSource {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
