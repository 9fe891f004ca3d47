package com.dormevio.zhiyue.android.view.activity.community.message;

/**
 * Kind of a comment by its code (CommentBvo.type): 1 voice; 0, text, has no constant here.
 */
public enum CommentBvoType {
	VOICE(1);

	final int code;

	CommentBvoType(int code) {
		this.code = code;
	}

	public static CommentBvoType getByCode(int code) {
		for (CommentBvoType type : values())
			if (type.code == code)
				return type;
		// Null for any other code, text's 0 included; callers must check before use.
		return null;
	}
}
