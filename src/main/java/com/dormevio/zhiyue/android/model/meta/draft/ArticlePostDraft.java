package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;

public class ArticlePostDraft extends ArticleDraft {
	
	String contribId;
	String imageId;
	
	public ArticlePostDraft() {
	}

	/**
	 * Argument order differs from the parent: clipId comes before title, and uploadStat comes
	 * last.
	 */
	public ArticlePostDraft(long post_time, String postText, String clipId,
			String title, String contribId, String imageId,
			UploadStat uploadStat) {
		super(post_time, postText, uploadStat, clipId);
		images = new ArrayList<ImageDraftImpl>(0);
		// Always seeds exactly one non-local 120x120 image from imageId, even when imageId is
		// blank, so getImages() is never empty after this constructor.
		images.add(new ImageDraftImpl(new LocalImgInfo(imageId, 0), false, 120, 120));
		this.title = title;
		this.contribId = contribId;
		this.imageId = imageId;
	}
	
	@Override
	public DraftType type() {
		return DraftType.article_post;
	}

	@Override
	public String name() {
		return "讨论文章";
	}
	
	@Override
	public String getClipId() {
		return clipId;
	}
	
	@Override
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

	public String getContribId() {
		return contribId;
	}

	public void setContribId(String contribId) {
		this.contribId = contribId;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}
	
	@Override
	public ImageResult imageResult() {
		return new ImageResult(imageId, false, StringUtils.isBlank(imageId) ? 0
				: 1);
	}
}
