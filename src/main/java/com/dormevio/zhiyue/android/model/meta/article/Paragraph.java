package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.model.transform.ArticleImageUrlBuilder;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One paragraph of an article: text, images, or both (text first).
 */
public class Paragraph {

	/**
	 * Running image number shared by all paragraphs of one article.
	 */
	public static class Offset {
		/**
		 * A mutable holder, so each toHtmlString call can advance one counter that the next
		 * paragraph continues from.
		 */
		int value;

		public Offset(int value) {
			this.value = value;
		}
	}

	String text;
	final List<ImageInfo> images = new ArrayList<ImageInfo>(1);

	/**
	 * The first call replaces the null text. Later calls append, so "a" then "b" gives "ab".
	 */
	public Paragraph add(String text) {
		this.text = this.text == null ? text : this.text + text;
		return this;
	}

	public Paragraph add(ImageInfo info) {
		images.add(info);
		return this;
	}

	public String getText() {
		return text;
	}

	/**
	 * Images take their size from the article's image map when it knows them, scaled so the widest
	 * image fits maxWebViewInnerWidthPixel; each image url is added to localImages when it is not
	 * null.
	 */
	public String toHtmlString(ArticleImageUrlBuilder urlBuilder,
			HashMap<String, ImageInfo> imageMap, ArrayList<String> localImages,
			Offset offset, int maxWebViewInnerWidthPixel) {
		// The escaped text comes before any image, so a paragraph never renders an image above its
		// text.
		StringBuilder html = new StringBuilder();
		if (text != null)
			html.append(StringUtils.htmlTextEscap(text));
		// One ratio covers every image of the article, so images keep their relative sizes.
		float ratio = ArticleContentTransform.getImageZoomRatio(imageMap,
				maxWebViewInnerWidthPixel);
		// imageMap must not be null when there are images, because get is called on it for each
		// one.
		for (ImageInfo image : images) {
			ImageInfo info = imageMap.get(image.getImageId());
			// When the article map has no entry, the paragraph's own info supplies the id and
			// size.
			if (info == null)
				info = image;
			String url = urlBuilder.getImageUrl(info.getImageId(), info);
			// Urls are added in the same order as the img ids are numbered.
			if (localImages != null)
				localImages.add(url);
			// The ids continue across paragraphs, so img0, img1, and so on are unique within one
			// article.
			html.append("<img id=\"img").append(offset.value++)
					.append("\" src=\"").append(url).append('"');
			// With a width of 0 or less, no size is written and the page uses the image's own
			// size. Otherwise the width is 800 and height 600 at ratio 0.5 and are written as 400
			// and 300. The cast truncates toward zero.
			if (info.getWidth() > 0)
				html.append(" width=\"").append((int) (info.getWidth() * ratio))
						.append("\" height=\"")
						.append((int) (info.getHeight() * ratio)).append('"');
			html.append("/>");
		}
		return html.toString();
	}
}
