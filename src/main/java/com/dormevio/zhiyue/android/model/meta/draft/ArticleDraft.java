package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * 文章草稿
 */
public class ArticleDraft extends TougaoDraft {
	String clipId;

	public ArticleDraft() {
	}

	/**
	 * Leaves clipId null until set.
	 */
	public ArticleDraft(long post_time, String postText, UploadStat uploadStat) {
		super(post_time, postText, uploadStat);
	}
	
	/**
	 * The four-argument form delegates to the three-argument constructor first, then sets clipId;
	 * title and images stay unset.
	 */
	public ArticleDraft(long post_time, String postText, UploadStat uploadStat, String clipId) {
		this(post_time, postText, uploadStat);
		this.clipId = clipId;
	}
	
	public String getClipId() {
		return clipId;
	}
	
	public void setClipId(String clipId) {
		this.clipId = clipId;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String name() {
		return "文章";
	}

	@Override
	public DraftType type() {
		return DraftType.article;
	}
	
}
