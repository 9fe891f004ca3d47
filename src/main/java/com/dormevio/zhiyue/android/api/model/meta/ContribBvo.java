/*
 * Bean for one user post: title, text, images, share data, counts, embedded comments and the
 * viewer's like state. ContribWithUserBvo returns pages of these, and ContribMessageBvo refers to
 * one as its post. All fields are set only through setters and start as null or 0.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

public class ContribBvo {

	private String id;
	private String itemId;
	private String title;
	private String text;
	/**
	 * Two separate image lists, plain ids and ImageInfo entries with sizes; nothing here keeps
	 * them in step, so their lengths can differ.
	 */
	private List<String> imageIds;
	private List<ImageInfo> images;
	// 秒
	private long createTime;
	private String shareUrl;
	private String shareText;
	// 发帖用户 id
	private String creater;
	private ArticleStatBvo stat;
	/**
	 * getComments returns the stored list itself, so edits through it change this post.
	 */
	private List<CommentBvo> comments;
	/**
	 * Plain int state that starts at 0, like blocked below.
	 */
	private int pin;
	// 1 表示已喜欢
	private int like;
	private int blocked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<String> getImageIds() {
		return imageIds;
	}

	public void setImageIds(List<String> imageIds) {
		this.imageIds = imageIds;
	}

	public List<ImageInfo> getImages() {
		return images;
	}

	public void setImages(List<ImageInfo> images) {
		this.images = images;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public ArticleStatBvo getStat() {
		return stat;
	}

	public void setStat(ArticleStatBvo stat) {
		this.stat = stat;
	}

	public List<CommentBvo> getComments() {
		return comments;
	}

	public void setComments(List<CommentBvo> comments) {
		this.comments = comments;
	}

	public int getPin() {
		return pin;
	}

	public void setPin(int pin) {
		this.pin = pin;
	}

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public int getBlocked() {
		return blocked;
	}

	public void setBlocked(int blocked) {
		this.blocked = blocked;
	}
}
