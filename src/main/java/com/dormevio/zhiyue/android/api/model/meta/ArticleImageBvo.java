/*
 * Bean for one article's listing data, combining the article's own fields with a nested
 * ArticleStatBvo for counts and a UserInfo for the note's writer. Every field is written only
 * through its setter; object fields start as null and ints as 0.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 文章的基本信息：时间、链接、封面图片、统计、编者注，以及当前用户的阅读、喜欢和评论状态
 */
public class ArticleImageBvo {

	private String id;
	// 秒
	private long articleTime;
	private String url;
	private String shareText;
	private String imageId;
	/**
	 * Same counter type that ContribBvo uses; it stays null until setStat is called, so guard
	 * before reading counts.
	 */
	private ArticleStatBvo stat;
	private String note;
	private UserInfo noteUser;
	/**
	 * These three per-user states are ints rather than booleans and all start at 0.
	 */
	private int read;
	private int like;
	private int commented;
	// 封面尺寸，如 "640x480"
	private String imgDim;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getArticleTime() {
		return articleTime;
	}

	public void setArticleTime(long articleTime) {
		this.articleTime = articleTime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public ArticleStatBvo getStat() {
		return stat;
	}

	public void setStat(ArticleStatBvo stat) {
		this.stat = stat;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public UserInfo getNoteUser() {
		return noteUser;
	}

	public void setNoteUser(UserInfo noteUser) {
		this.noteUser = noteUser;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public int getCommented() {
		return commented;
	}

	public void setCommented(int commented) {
		this.commented = commented;
	}

	public String getImgDim() {
		return imgDim;
	}

	public void setImgDim(String imgDim) {
		this.imgDim = imgDim;
	}
}
