/*
 * Holds one article as returned by the API. It adds videos, source, comments, related lists, flags
 * and topic ids to the fields inherited from ArticleImageBvo. All members are plain accessors
 * except getTopicId, which falls back from a single topic id to a list of topic ids.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

public class ArticleBvo extends ArticleImageBvo {

	private List<VideoBvo> videos;

	private VoSource source;
	private int action;

	private List<CommentBvo> comments;

	private String itemId;
	private String cuttURL;

	/**
	 * cmtAble and likeAble are stored as ints and are not interpreted anywhere in this class.
	 */
	private int cmtAble;

	private int likeAble;

	/**
	 * 是否可分享
	 */
	private int share;
	private List<RelatedArticleList> related;

	private int showType;

	public List<RelatedArticleList> getRelated() {
		return related;
	}

	public void setRelated(List<RelatedArticleList> related) {
		this.related = related;
	}

	public int getCmtAble() {
		return cmtAble;
	}

	public void setCmtAble(int cmtAble) {
		this.cmtAble = cmtAble;
	}

	public int getLikeAble() {
		return likeAble;
	}

	public void setLikeAble(int likeAble) {
		this.likeAble = likeAble;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getShare() {
		return share;
	}

	public void setShare(int share) {
		this.share = share;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getCuttURL() {
		return cuttURL;
	}

	public void setCuttURL(String cuttURL) {
		this.cuttURL = cuttURL;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public List<CommentBvo> getComments() {
		return comments;
	}

	public void setComments(List<CommentBvo> comments) {
		this.comments = comments;
	}

	/**
	 * The accessors for imageIds, images, title, sourcesCount, type, href and content use the
	 * private fields declared further down in this class.
	 */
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public VoSource getSource() {
		return source;
	}

	public void setSource(VoSource source) {
		this.source = source;
	}

	public int getSourcesCount() {
		return sourcesCount;
	}

	public void setSourcesCount(int sourcesCount) {
		this.sourcesCount = sourcesCount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getHref() {
		return href;
	}

	public void setHref(int href) {
		this.href = href;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * These fields are declared after the methods that use them, which Java allows for fields.
	 */
	private int sourcesCount;

	private String content;

	private String title;

	private int type;

	private int href;

	private List<String> imageIds;

	private List<ImageInfo> images;

	public List<VideoBvo> getVideos() {
		return videos;
	}

	public void setVideos(List<VideoBvo> videos) {
		this.videos = videos;
	}

	public long getTopicId() {
		// A topicId of 0 counts as unset. In that case the first entry of topicIds is returned if
		// the list is non-empty. Example: topicId 0 and topicIds [42, 7] give 42, while topicId 5
		// gives 5 whatever the list holds. With topicId 0 and a null or empty list, the result is
		// 0.
		return topicId == 0 && topicIds != null && topicIds.size() > 0 ? topicIds.get(0) : topicId;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	private long topicId;
	/**
	 * topicIds is only used as a fallback by getTopicId. Its own accessors return and store the
	 * list as given.
	 */
	private List<Long> topicIds;

	public List<Long> getTopicIds() {
		return topicIds;
	}

	public void setTopicIds(List<Long> topicIds) {
		this.topicIds = topicIds;
	}

}
