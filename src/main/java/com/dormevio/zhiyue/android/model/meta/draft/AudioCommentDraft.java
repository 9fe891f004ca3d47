/*
 * A saved voice comment: TextCommentDraft's article, reply target, text and upload state, plus the
 * audio's format, file path and length, kept as a string. name and type mark it as a voice
 * comment, not a text one.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * 语音评论草稿: a recorded comment; type is the audio format, lenSecond its length in
 * seconds, postText the text sent with it.
 */
public class AudioCommentDraft extends TextCommentDraft {
	String type;
	String path;
	String lenSecond;

	public AudioCommentDraft() {
	}

	public AudioCommentDraft(long post_time, String articleId, String commentId,
			String text, String type, String path, String lenSecond,
			UploadStat uploadStat) {
		// Voice comments always pass share as false.
		super(post_time, articleId, commentId, text, false, uploadStat);
		this.type = type;
		this.path = path;
		this.lenSecond = lenSecond;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getLenSecond() {
		return lenSecond;
	}

	public void setLenSecond(String lenSecond) {
		this.lenSecond = lenSecond;
	}

	@Override
	public String name() {
		return "语音评论";
	}

	@Override
	public DraftType type() {
		return DraftType.audio_comment;
	}
}
