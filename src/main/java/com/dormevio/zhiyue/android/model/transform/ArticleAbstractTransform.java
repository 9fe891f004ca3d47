package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.model.meta.article.Paragraph;

import java.util.List;

import org.w3c.dom.NodeList;

/**
 * 文章摘要: the text of the content, whitespace runs made one space, cut to size characters.
 */
public class ArticleAbstractTransform {

	final int size;

	// The parser is not needed: both the nodes and the paragraphs come already parsed.
	public ArticleAbstractTransform(int size, HtmlParserImpl htmlParserImpl) {
		this.size = size;
	}

	public String transform(NodeList nodes) {
		StringBuilder text = new StringBuilder();
		// Stops once size characters are collected; the last node may overshoot, and cut trims it.
		for (int i = 0; i < nodes.getLength() && text.length() < size; i++)
			append(text, nodes.item(i).getTextContent());
		return cut(text);
	}

	/**
	 * Only text paragraphs count; image paragraphs have no text.
	 */
	public String transform(List<Paragraph> paragraphs) {
		StringBuilder text = new StringBuilder();
		for (Paragraph paragraph : paragraphs) {
			if (text.length() >= size)
				break;
			if (paragraph.getText() != null)
				append(text, paragraph.getText());
		}
		return cut(text);
	}

	private static void append(StringBuilder text, String part) {
		String s = part.replaceAll("[\\s\\u00a0\\u3000]+", " ").trim();
		if (s.length() == 0)
			return;
		// Pieces are joined by one space; empty pieces add nothing.
		if (text.length() > 0)
			text.append(' ');
		text.append(s);
	}

	private String cut(StringBuilder text) {
		// e.g. size 80 with 95 characters collected gives the first 80.
		return text.length() > size ? text.substring(0, size) : text.toString();
	}
}
