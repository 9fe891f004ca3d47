package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * 草稿: what every draft holds, its time (milliseconds), text and upload state.
 */
public abstract class Draft {
	/**
	 * Milliseconds.
	 */
	long post_time;
	String postText;
	UploadStat uploadStat;

	public Draft() {
	}

	/**
	 * uploadStat may be null. Nothing here gives it a default.
	 */
	public Draft(long post_time, String postText, UploadStat uploadStat) {
		this.post_time = post_time;
		this.postText = postText;
		this.uploadStat = uploadStat;
	}

	public long getPost_time() {
		return post_time;
	}

	public void setPost_time(long post_time) {
		this.post_time = post_time;
	}

	public String getPostText() {
		return postText;
	}

	public void setPostText(String postText) {
		this.postText = postText;
	}

	public UploadStat getUploadStat() {
		return uploadStat;
	}

	public void setUploadStat(UploadStat uploadStat) {
		this.uploadStat = uploadStat;
	}

	/**
	 * the kind of draft as the user reads it
	 */
	public abstract String name();

	/**
	 * The kind as code reads it. Each subclass returns a fixed constant.
	 */
	public abstract DraftType type();
}
