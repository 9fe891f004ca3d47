package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.utils.StringUtils;

/**
 * The poster image of a video found in an article body.
 */
public class VideoHint {
	final String imageId;

	public VideoHint(String imageId) {
		this.imageId = imageId;
	}

	/**
	 * A null id or one StringUtils.isNotBlank rejects makes the hint unusable.
	 */
	public boolean isValid() {
		return StringUtils.isNotBlank(imageId);
	}

	public String getImageId() {
		return imageId;
	}
}
