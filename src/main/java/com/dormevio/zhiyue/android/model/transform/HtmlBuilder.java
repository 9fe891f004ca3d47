package com.dormevio.zhiyue.android.model.transform;

/**
 * 生成 WebView 显示的文章页面
 */
public class HtmlBuilder {

	final StringBuilder builder;

	public HtmlBuilder(int capacity) {
		// 256 extra characters leave room for the head and the closing tags around the content.
		builder = new StringBuilder(capacity + 256);
	}

	/**
	 * Writes the head with the stylesheet link and opens the body, whose class is the theme. A
	 * null cssFile or theme is left out.
	 */
	public void beginCssFile(String cssFile, String theme) {
		builder.append("<html><head><meta charset=\"utf-8\"/>");
		if (cssFile != null)
			builder.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(cssFile).append("\"/>");
		builder.append("</head><body");
		if (theme != null)
			builder.append(" class=\"").append(theme).append('"');
		builder.append('>');
	}

	public void beginParagraph() {
		builder.append("<p>");
	}

	public void addHtmlText(String text) {
		// Appended as is: text must already be html.
		builder.append(text);
	}

	public void endParagrph() {
		builder.append("</p>");
	}

	public void end() {
		builder.append("</body></html>");
	}

	/**
	 * Wraps an html body that is already built, the same way as the paragraphs.
	 */
	public void appendHtmlCssAndScript(String body, String cssFile, String theme) {
		beginCssFile(cssFile, theme);
		addHtmlText(body);
		end();
	}

	@Override
	public String toString() {
		return builder.toString();
	}
}
