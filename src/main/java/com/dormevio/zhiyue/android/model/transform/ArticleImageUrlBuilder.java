package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.bitmap.ImageCache;

import java.io.File;

/**
 * 文章图片的远程地址和本地缓存文件。The remote url asks for the layout size, baseImgUrl + imageId
 * + "/" + width + "x" + height; the local file is the image fetcher's disk cache file for that url.
 */
public class ArticleImageUrlBuilder {

	final int layoutMaxWidth;
	final int layoutMaxHeight;
	final String imageLocalDir;

	public ArticleImageUrlBuilder(int layoutMaxWidth, int layoutMaxHeight,
			String imageLocalDir) {
		this.layoutMaxWidth = layoutMaxWidth;
		this.layoutMaxHeight = layoutMaxHeight;
		this.imageLocalDir = imageLocalDir;
	}

	public String getImageUrl(String imageId, ImageInfo imageInfo) {
		return ZhiyueUrl.genImageUrlString(imageId, layoutMaxWidth, layoutMaxHeight);
	}

	public String imageUrlBase() {
		return ZhiyueUrl.baseImgUrl;
	}

	public String getLocalImageFileName(String remoteUrl) {
		// The name is the disk cache key of the url plus ".jpg", so it has to match how the image
		// cache names its files; the same url always gives the same file.
		return new File(imageLocalDir, ImageCache.hashKeyForDisk(remoteUrl) + ".jpg").getPath();
	}

	public String getLocalImageUrl(String remoteUrl) {
		return "file://" + getLocalImageFileName(remoteUrl);
	}
}
