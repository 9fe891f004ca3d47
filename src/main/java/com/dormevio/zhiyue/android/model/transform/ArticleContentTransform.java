package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.model.meta.article.Paragraph;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 文章内容
 */
public class ArticleContentTransform {
	private String cssFile = null;
	final ArticleImageUrlBuilder articleImageUrlBuilder;
	private String theme;

	public ArticleContentTransform(int layoutMaxWidth, int layoutMaxHeight,
			String imageLocalDir, String theme) {
		articleImageUrlBuilder = new ArticleImageUrlBuilder(layoutMaxWidth,
				layoutMaxHeight, imageLocalDir);
		this.theme = theme;
	}

	public void setCssFileName(String cssFileName) {
		if (cssFileName != null && cssFileName.length() > 0)
			cssFile = "file://" + cssFileName;
	}

	public void setCssFile(File file) {
		if (file != null)
			setCssFileName(file.getAbsolutePath());
	}

	public String getImageUrl(String imageId, ImageInfo imgInfo) {
		return articleImageUrlBuilder.getImageUrl(imageId, imgInfo);
	}

	public String imageUrlBase() {
		return articleImageUrlBuilder.imageUrlBase();
	}

	/**
	 * 从远程图片链接中获取imageId
	 * 
	 * @param remoteUrl
	 * @return
	 */
	public static String getImageId(String remoteUrl) {
		// 找倒数第二个'/'
		int end = remoteUrl.lastIndexOf('/');
		int begin = 0;
		// Stops before index 0, so a '/' at position 0 is not treated as the segment start.
		for (int i = end - 1; i > 0; i--) {
			if (remoteUrl.charAt(i) == '/') {
				begin = i;
				break;
			}
		}

		return (begin > 0 && end > begin) ? remoteUrl.substring(begin + 1, end)
				: null;
	}

	/**
	 * Builds the remote URL first, so the local file name is derived the same way as for remote
	 * links.
	 */
	public String getLocalImageFileName(ImageInfo imgInfo) {
		String remoteUrl = getImageUrl(imgInfo.getImageId(), imgInfo);
		return getLocalImageFileName(remoteUrl);
	}

	public String getLocalImageFileName(String remoteUrl) {
		return articleImageUrlBuilder.getLocalImageFileName(remoteUrl);
	}

	public String getLocalImageUrl(String remoteUrl) {
		return articleImageUrlBuilder.getLocalImageUrl(remoteUrl);
	}

	public String transform(ArticleContent articleContent,
			ArrayList<String> localImages, int maxWebViewInnerWidthPixel) {
		// The article length is only used to size the builder.
		HtmlBuilder builder = new HtmlBuilder(articleContent.getLength());

		// The CSS header must be written before any paragraph. A null cssFile or theme is passed
		// through unchanged.
		builder.beginCssFile(cssFile, theme);

		// 输出文章段落
		HashMap<String, ImageInfo> map = articleContent.getImages();
		Paragraph.Offset offsetContainer = new Paragraph.Offset(0);
		for (Paragraph paragraph : articleContent.getParagraphList()) {
			builder.beginParagraph();

			String text = paragraph.toHtmlString(articleImageUrlBuilder, map,
					localImages, offsetContainer, maxWebViewInnerWidthPixel);
			builder.addHtmlText(text);

			builder.endParagrph();
		}

		// 文章输出完毕。
		builder.end();

		return builder.toString();
	}

	/**
	 * 从 html 内容生成页面
	 * 
	 * @param articleContent
	 * @return
	 */
	public String transformHtml(ArticleContent articleContent) {
		HtmlBuilder builder = new HtmlBuilder(articleContent.getLength());

		String body = articleContent.getHtmlContent();
		builder.appendHtmlCssAndScript(body, cssFile, theme);
		return builder.toString();
	}

	/**
	 * Returns a scale so that the widest image fits the view. For example, a view width of 400 and
	 * a widest image of 800 give 0.5. If every image fits, it returns 1. An empty map also gives
	 * 1.
	 */
	public static float getImageZoomRatio(HashMap<String, ImageInfo> map,
			int maxWebViewInnerWidthPixel) {
		int maxWidth = maxWebViewInnerWidthPixel;
		for (Map.Entry<String, ImageInfo> entry : map.entrySet()) {
			int width = entry.getValue().getWidth();
			if (width > maxWidth) {
				maxWidth = width;
			}
		}
		return (maxWebViewInnerWidthPixel < maxWidth) ? (float) maxWebViewInnerWidthPixel
				/ maxWidth
				: 1f;
	}

	public static void test(Integer t) {
		Integer t1 = t;
		t1 = t + 1;
	}

	/**
	 * Builds and prints a sample article using a 320x400 layout, no local image dir, and an empty
	 * image map.
	 */
	public static void main(String[] args) throws DataParserException {
		String ori = "##zhiyueImageTag##121128060603421923882422##zhiyueImageTag##\n"
				+ "总部改名\n"
				+ "所谓知恩莫忘报，虽然如今的Pixar动画制作公司已是风光无限，推出了《Toy Story》等多部动画大片，但他们却并未忘记在公司危难之时，是苹果教父Steve Jobs(乔布斯)在关键时刻投入巨资救活整个公司，并帮助他们成为全球知名的动画工作室。为表答谢，Pixar不但将新近上映的动画电影《Brave》献给这位昔日的CEO，还将当年乔布斯也有参与规划的总部主楼命名为“The Steve Jobs Building”，以凸显他对公司的贡献，让每天进出这个大门的员工饮水思源，记住Pixar之所以能走到今天，Steve Jobs功不可没。\n"
				+ "##zhiyueImageTag##121128060603457404852422##zhiyueImageTag##\n"
				+ "Pixar大家族\n"
				+ "##zhiyueImageTag##121128060603488949022422##zhiyueImageTag##\n"
				+ "瓦力\n" + "（张三）";

		ArticleContentTransform articleContentTransform = new ArticleContentTransform(
				320, 400, null, null);
		ArticleContent articleContent = new ArticleContent();
		articleContent.setParagraphList(ArticleCommonTransform.split(ori));
		articleContent.setImages(new HashMap<String, ImageInfo>());
		articleContent.setLength(10000);
		String rst = articleContentTransform.transform(articleContent, null,
				400);
		System.out.println(rst);
	}
}
