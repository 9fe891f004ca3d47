/*
 * Adds to Draft the article being commented on, the comment being replied to, and whether to share
 * the comment. The no-argument constructor and the setters let a draft be filled field by field.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * 评论草稿: a comment on an article, or a reply when commentId is set.
 */
public class TextCommentDraft extends Draft {
	String articleId;
	String commentId;
	boolean share;

	public TextCommentDraft() {
	}

	public TextCommentDraft(long post_time, String articleId, String commentId,
			String text, boolean share, UploadStat uploadStat) {
		// The comment text is kept as Draft's postText.
		super(post_time, text, uploadStat);
		this.articleId = articleId;
		this.commentId = commentId;
		this.share = share;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public boolean isShare() {
		return share;
	}

	public void setShare(boolean share) {
		this.share = share;
	}

	@Override
	public String name() {
		return "评论";
	}

	@Override
	public DraftType type() {
		// AudioCommentDraft overrides this and name, so only plain text drafts report
		// text_comment.
		return DraftType.text_comment;
	}
}
