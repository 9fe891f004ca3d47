package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.List;

/**
 * The text and images of a post; imageId is the first image's, null without images.
 */
public class ContribContent {
	final String summary;
	final List<ImageInfo> imageInfos;

	public ContribContent(String summary, List<ImageInfo> imageInfos) {
		this.summary = summary;
		this.imageInfos = imageInfos;
	}

	public String getImageId() {
		// Only the first image counts, and a null or empty list gives null.
		return imageInfos == null || imageInfos.isEmpty() ? null : imageInfos.get(0).getImageId();
	}

	public String getSummary() {
		return summary;
	}

	public List<ImageInfo> getImageInfos() {
		return imageInfos;
	}
}
