package com.dormevio.zhiyue.android.view.activity.community.message;

/**
 * Kinds of community message by their code (ContribMessageBvo.type): LIKE a like on my post, TARGET
 * a reply to my comment; code 2, a comment on my post, is the other kind shown.
 */
public enum ContribMessageType {
	/**
	 * Code 2 has no constant, so getByCode gives null for it, just as for any unknown code.
	 */
	LIKE(1), TARGET(14);

	final int code;

	ContribMessageType(int code) {
		this.code = code;
	}

	/**
	 * null for a code without a constant here.
	 */
	public static ContribMessageType getByCode(int code) {
		for (ContribMessageType type : values())
			if (type.code == code)
				return type;
		return null;
	}
}
