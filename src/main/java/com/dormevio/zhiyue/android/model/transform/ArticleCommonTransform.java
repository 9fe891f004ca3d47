package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.Paragraph;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 纯文本文章分段
 */
public class ArticleCommonTransform {

	/**
	 * Non-greedy, so two tags on one line give two images rather than one match spanning both.
	 */
	static final Pattern IMAGE_TAG = Pattern
			.compile("##zhiyueImageTag##(.*?)##zhiyueImageTag##");

	/**
	 * Each line is a paragraph, with surrounding whitespace trimmed and blank lines dropped. Each
	 * image tag "##zhiyueImageTag##<imageId>##zhiyueImageTag##" becomes an image paragraph of its
	 * own, and text before and after a tag on the same line becomes separate paragraphs. A null
	 * text gives an empty list; the list can be added to.
	 */
	public static List<Paragraph> split(String text) {
		List<Paragraph> paragraphs = new ArrayList<Paragraph>();
		if (text == null)
			return paragraphs;
		// Only \n splits lines; a \r left by \r\n is removed by the trim in addText.
		for (String line : text.split("\n")) {
			Matcher m = IMAGE_TAG.matcher(line);
			int start = 0;
			while (m.find()) {
				addText(paragraphs, line.substring(start, m.start()));
				ImageInfo info = new ImageInfo();
				info.setImageId(m.group(1));
				paragraphs.add(new Paragraph().add(info));
				// Text after this tag starts here; whatever follows the last tag is added after
				// the loop.
				start = m.end();
			}
			addText(paragraphs, line.substring(start));
		}
		return paragraphs;
	}

	private static void addText(List<Paragraph> paragraphs, String text) {
		text = text.trim();
		if (text.length() > 0)
			paragraphs.add(new Paragraph().add(text));
	}
}
