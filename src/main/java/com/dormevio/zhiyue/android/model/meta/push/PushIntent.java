package com.dormevio.zhiyue.android.model.meta.push;

/**
 * What a push opens: type is a PushTypeEnum ordinal, info the article JSON or the clip id.
 */
public class PushIntent {
	/**
	 * Ordinal of PushTypeEnum: 0 is article and 1 is qmid, so reordering the enum changes the
	 * meaning.
	 */
	int type;
	String info;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
