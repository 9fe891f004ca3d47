package com.dormevio.zhiyue.android.model.meta.article;

/**
 * An editor's note on an article, with the user who wrote it.
 */
public class ArticleNote {
	/**
	 * The fields are final and there are no setters, so a note never changes once built.
	 */
	final String note;
	final String userName;
	final String userAvatar;

	public ArticleNote(String note, String userName, String userAvatar) {
		this.note = note;
		this.userName = userName;
		this.userAvatar = userAvatar;
	}

	public String getNote() {
		return note;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * the image id of the note user's avatar
	 */
	public String getNoteUserImage() {
		// Holds the same value as userAvatar; only the getter's name differs.
		return userAvatar;
	}
}
