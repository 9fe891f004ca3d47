package com.dormevio.zhiyue.android.model.meta.draft;

import java.util.List;

/**
 * 投稿草稿
 */
public class TougaoDraft extends Draft {
	String title;
	List<ImageDraftImpl> images;
	String loc;

	public TougaoDraft() {
	}

	public TougaoDraft(long post_time, String postText, UploadStat uploadStat) {
		super(post_time, postText, uploadStat);
	}

	/**
	 * Stores the caller's list reference as given; changes to that list show up in the draft.
	 */
	public TougaoDraft(long post_time, String postText, String title,
			List<ImageDraftImpl> images, UploadStat uploadStat) {
		super(post_time, postText, uploadStat);
		this.title = title;
		this.images = images;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<ImageDraftImpl> getImages() {
		return images;
	}

	public void setImages(List<ImageDraftImpl> images) {
		this.images = images;
	}

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	@Override
	public String name() {
		return "投稿";
	}

	@Override
	public DraftType type() {
		return DraftType.tougao;
	}
	
	/**
	 * Returns null when there are no images; otherwise it returns the first image's path and local
	 * flag plus the total count, e.g. three images give count 3.
	 */
	public ImageResult imageResult() {
		return images == null || images.isEmpty() ? null : new ImageResult(images.get(0).getPath(), images.get(0).local, images.size());
	}
}
