/*
 * Holds an article's fixed server fields, set once in the constructor. It also has mutable parts
 * filled in later: related lists, user stat, creator, content, stat, note and comments.
 * ArticleManager shares one instance per id, so a setter call here changes what every holder of
 * that object sees.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.RelatedArticleList;

import java.util.List;

/**
 * An article as the screens show it: the server flags stay ints (1 = on).
 */
public class Article {
	final String id;
	final String itemId;
	final String title;
	final long articleTime;
	final String url;
	final String shareText;
	final String sourceName;
	/**
	 * imageId is the only constructor field that is not final, so setImageId can replace it after
	 * building.
	 */
	String imageId;
	final int showType;
	final String shareUrl;
	final int href;
	final int share;
	final int cmtAble;
	final int likeAble;
	/**
	 * article screen type: 0 plain, 1 gallery, 2 photo gallery
	 */
	final int action;
	List<RelatedArticleList> related;
	/**
	 * ArticleManager.setUserLikedOnly calls setLike on this without a null check, so it must be
	 * set before that call.
	 */
	UserStat userStat;
	String creater;
	ArticleContent content;
	ArticleStat stat;
	ArticleNote note;
	/**
	 * CommentManager sets this to the first comment page when it loads one without an offset, for
	 * an article ArticleManager still holds. Later pages never land here.
	 */
	List<ArticleComment> comment;

	/**
	 * The arguments map one to one onto the fields in declaration order. The mutable parts start
	 * null until their setters run.
	 */
	public Article(String id, String itemId, String title, long articleTime,
			String url, String shareText, String sourceName, String imageId,
			int showType, String shareUrl, int href, int share, int cmtAble,
			int likeAble, int action) {
		this.id = id;
		this.itemId = itemId;
		this.title = title;
		this.articleTime = articleTime;
		this.url = url;
		this.shareText = shareText;
		this.sourceName = sourceName;
		this.imageId = imageId;
		this.showType = showType;
		this.shareUrl = shareUrl;
		this.href = href;
		this.share = share;
		this.cmtAble = cmtAble;
		this.likeAble = likeAble;
		this.action = action;
	}

	public String getId() {
		return id;
	}

	public String getItemId() {
		return itemId;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * milliseconds
	 */
	public long getArticleTime() {
		return articleTime;
	}

	public String getUrl() {
		return url;
	}

	public String getShareText() {
		return shareText;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public int getHref() {
		return href;
	}

	public int getShare() {
		return share;
	}

	public int getCmtAble() {
		return cmtAble;
	}

	public int getLikeAble() {
		return likeAble;
	}

	public int getAction() {
		return action;
	}

	public void setRelated(List<RelatedArticleList> related) {
		this.related = related;
	}

	public UserStat getUserStat() {
		return userStat;
	}

	public void setUserStat(UserStat userStat) {
		this.userStat = userStat;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public ArticleContent getContent() {
		return content;
	}

	public void setContent(ArticleContent content) {
		this.content = content;
	}

	public ArticleStat getStat() {
		return stat;
	}

	public void setStat(ArticleStat stat) {
		this.stat = stat;
	}

	public ArticleNote getNote() {
		return note;
	}

	public void setNote(ArticleNote note) {
		this.note = note;
	}

	public List<ArticleComment> getComment() {
		return comment;
	}

	public void setComment(List<ArticleComment> comment) {
		this.comment = comment;
	}
}
