package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.io.File;

/**
 * 文章图片的远程地址和本地缓存文件。The remote url asks for the layout size, baseImgUrl + imageId
 * + "/" + width + "x" + height, and the local file under imageLocalDir is named "imageId_size".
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
		return ZhiyueUrl.genImageUrl0(imageId, layoutMaxWidth, layoutMaxHeight);
	}

	public String imageUrlBase() {
		return ZhiyueUrl.baseImgUrl;
	}

	/**
	 * The last two segments of the url joined by '_', e.g. ".../img/p1/320x400" gives
	 * imageLocalDir + "/p1_320x400".
	 */
	public String getLocalImageFileName(String remoteUrl) {
		int begin = remoteUrl.lastIndexOf('/', remoteUrl.lastIndexOf('/') - 1);
		return new File(imageLocalDir, remoteUrl.substring(begin + 1).replace('/', '_')).getPath();
	}

	public String getLocalImageUrl(String remoteUrl) {
		return "file://" + getLocalImageFileName(remoteUrl);
	}
}
