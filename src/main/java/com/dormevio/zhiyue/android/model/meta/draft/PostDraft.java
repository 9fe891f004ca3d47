package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子草稿: a community post; targets are the vendor tags to share to, as "11,15,".
 */
public class PostDraft extends Draft {
	String targets;
	List<ImageDraftImpl> images;

	public PostDraft() {
	}

	public PostDraft(long post_time, String targets, String postText,
			List<ImageDraftImpl> images, UploadStat uploadStat) {
		super(post_time, postText, uploadStat);
		this.targets = targets;
		this.images = images;
	}

	/**
	 * true for no draft, or a draft with neither text nor images.
	 */
	public static boolean isEmpty(PostDraft draft) {
		// Since && binds tighter than ||, a draft counts as empty only when it is null or has both
		// blank text and no images. Text alone or one image keeps it.
		return draft == null || StringUtils.isBlank(draft.getPostText())
				&& (draft.images == null || draft.images.isEmpty());
	}

	public String getTargets() {
		return targets;
	}

	public void setTargets(String targets) {
		this.targets = targets;
	}

	public List<ImageDraftImpl> getImages() {
		return images;
	}

	public void setImages(List<ImageDraftImpl> images) {
		this.images = images;
	}

	/**
	 * The list is made on the first image, so a draft built with null images can still take one.
	 */
	public void addImages(ImageDraftImpl image) {
		if (images == null)
			images = new ArrayList<ImageDraftImpl>();
		images.add(image);
	}

	@Override
	public String name() {
		return "帖子";
	}

	@Override
	public DraftType type() {
		return DraftType.post;
	}
}
