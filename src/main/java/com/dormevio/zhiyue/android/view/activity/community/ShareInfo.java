package com.dormevio.zhiyue.android.view.activity.community;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.List;

/**
 * What the share screen needs for one post: its id, the share text (its share url), the image
 * offered first and the images to choose from.
 */
public class ShareInfo {
	final String articleId;
	final String shareUrl;
	final int shareImageIndex;
	final List<ImageInfo> candidateImages;

	/**
	 * The list is kept as passed, not copied, so a caller's later changes to it show through
	 * getCandidateImages.
	 */
	public ShareInfo(String articleId, String shareUrl, int shareImageIndex, List<ImageInfo> candidateImages) {
		this.articleId = articleId;
		this.shareUrl = shareUrl;
		this.shareImageIndex = shareImageIndex;
		this.candidateImages = candidateImages;
	}

	public String getArticleId() {
		return articleId;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public int getShareImageIndex() {
		return shareImageIndex;
	}

	public List<ImageInfo> getCandidateImages() {
		return candidateImages;
	}
}
