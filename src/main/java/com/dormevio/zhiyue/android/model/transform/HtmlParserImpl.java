package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.VideoHint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 解析文章 html。The body is parsed leniently by jsoup into a W3C DOM and written back as the
 * body's inner html.
 */
public class HtmlParserImpl {

	// 列表摘要的最大字数
	static final int SUMMARY_SIZE = 80;

	public int getSize() {
		return SUMMARY_SIZE;
	}

	public HtmlDocumentReader build(String html) {
		// parseBodyFragment wraps the fragment in html and body, so getNodeList finds a body even
		// for bare text.
		return new HtmlDocumentReader(W3CDom.convert(Jsoup.parseBodyFragment(html)));
	}

	/**
	 * Numbers the top-level elements of the body "zy_content_<index>"; an id they already have is
	 * kept.
	 */
	public void setContentId(NodeList nodes) {
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && !((Element) node).hasAttribute("id"))
				((Element) node).setAttribute("id", "zy_content_" + i);
		}
	}

	public String documentToHtmlString(Document document) {
		// Round trip through jsoup to print only the body's inner html, without the html, head and
		// body wrappers.
		org.jsoup.nodes.Document doc = Jsoup.parse(W3CDom.asString(document, W3CDom.OutputHtml()));
		// No pretty printing, so no whitespace is added between inline elements.
		doc.outputSettings().prettyPrint(false);
		return doc.body().html();
	}

	/**
	 * One hint per video element, for its poster. A poster that is one of the app's image urls
	 * (baseImgUrl + imageId + "/" + size) gives the hint its image id; when the images map does not
	 * know that id, the video's width and height attributes, scaled down to maxWidthPixels, are
	 * added for it.
	 */
	public List<VideoHint> extractVideoImage(HtmlDocumentReader reader,
			HashMap<String, ImageInfo> images, int maxWidthPixels) {
		NodeList videos = reader.getDocument().getElementsByTagName("video");
		List<VideoHint> hints = new ArrayList<VideoHint>(videos.getLength());
		for (int i = 0; i < videos.getLength(); i++) {
			Element video = (Element) videos.item(i);
			// An absent poster reads as an empty string and gets no image id.
			String poster = video.getAttribute("poster");
			String imageId = poster.startsWith(ZhiyueUrl.baseImgUrl) ? ArticleContentTransform
					.getImageId(poster) : null;
			int width = toInt(video.getAttribute("width"));
			int height = toInt(video.getAttribute("height"));
			if (imageId != null && !images.containsKey(imageId) && width > 0 && height > 0) {
				ImageInfo info = new ImageInfo();
				info.setImageId(imageId);
				info.setWidth(Math.min(width, maxWidthPixels));
				// Keeps the aspect ratio, e.g. 1280x720 with maxWidthPixels 640 gives 640x360;
				// integer division rounds down.
				info.setHeight(width > maxWidthPixels ? height * maxWidthPixels / width : height);
				images.put(imageId, info);
			}
			// Every video gets a hint, with a null id when the poster is not an app image, so
			// hints follow video order.
			hints.add(new VideoHint(imageId));
		}
		return hints;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			// A missing or non-numeric size counts as 0, and then no size entry is added.
			return 0;
		}
	}
}
