/*
 * Builds a post's list view once, from the server's ContribBvo and the author's UserInfo, copying
 * values into finals and putting defaults in place of missing parts. After that only the like
 * state and like count change, through likeNegation on its own UserStat and ContribStat. toArticle
 * hands the item to ArticleBuilder.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.api.model.meta.ArticleStatBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;

import java.util.ArrayList;
import java.util.List;

/**
 * A community post as the lists show it.
 */
public class ContribItem {
	final String id;
	final String itemId;
	final String title;
	/**
	 * milliseconds
	 */
	final long createTime;
	final String shareUrl;
	final String shareText;
	/**
	 * the user id of the author
	 */
	final String creater;
	final String createrName;
	final ContribContent content;
	final UserStat userStat;
	final ContribStat stat;
	final List<ArticleComment> comments;
	final int blocked;
	final boolean pin;

	/**
	 * user is the author, null when the page did not list it.
	 */
	public ContribItem(ContribBvo bvo, UserInfo user) {
		id = bvo.getId();
		itemId = bvo.getItemId();
		title = bvo.getTitle();
		// Multiplying by a long literal keeps the product in long, so 1,500,000,000 seconds
		// becomes 1,500,000,000,000 ms instead of overflowing int.
		createTime = bvo.getCreateTime() * 1000l;
		shareUrl = bvo.getShareUrl();
		shareText = bvo.getShareText();
		creater = bvo.getCreater();
		// An author the page did not list shows as an empty name rather than null.
		createrName = user == null ? "" : user.getName();
		content = new ContribContent(bvo.getText(), bvo.getImages());
		// Only the like comes from the server; read and commented start false.
		userStat = new UserStat(bvo.getLike(), false, false);
		// A missing stat falls back to an empty ArticleStatBvo, so the counts below never
		// dereference null.
		ArticleStatBvo s = bvo.getStat() == null ? new ArticleStatBvo() : bvo.getStat();
		stat = new ContribStat(s.getViews(), s.getLikes(), s.getShares(), s.getComments());
		// An empty list stands in for no comments, so callers can iterate without a null check.
		comments = bvo.getComments() == null ? new ArrayList<ArticleComment>(0)
				: ArticleBuilder.transform(bvo.getComments());
		blocked = bvo.getBlocked();
		// Only the code 1 means pinned; any other value reads as not pinned.
		pin = bvo.getPin() == 1;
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

	public long getCreateTime() {
		return createTime;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getShareText() {
		return shareText;
	}

	public String getCreater() {
		return creater;
	}

	public String getCreaterName() {
		return createrName;
	}

	public ContribContent getContent() {
		return content;
	}

	public UserStat getUserStat() {
		return userStat;
	}

	public ContribStat getStat() {
		return stat;
	}

	public List<ArticleComment> getComments() {
		return comments;
	}

	public int getBlocked() {
		return blocked;
	}

	public boolean isPin() {
		return pin;
	}

	/**
	 * Flips the user's like and moves the like count with it.
	 */
	public void likeNegation() {
		// Traced: like 1 with 5 likes becomes like 0 with 4 likes; like 0 or -1 becomes like 1
		// with one more like.
		boolean liked = userStat.getLike() == 1;
		userStat.setLike(liked ? 0 : 1);
		stat.setLikes(stat.getLikes() + (liked ? -1 : 1));
	}

	public Article toArticle() {
		return ArticleBuilder.make(this);
	}
}
