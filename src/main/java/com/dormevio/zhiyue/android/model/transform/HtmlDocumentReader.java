package com.dormevio.zhiyue.android.model.transform;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 解析后的文章 html（W3C DOM）
 */
public class HtmlDocumentReader {

	Document document;

	HtmlDocumentReader(Document document) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}

	/**
	 * The top-level nodes of the body, or null when the body is empty.
	 */
	public NodeList getNodeList() {
		Node body = document.getElementsByTagName("body").item(0);
		// Callers must handle null rather than an empty list.
		return body == null || !body.hasChildNodes() ? null : body.getChildNodes();
	}

	/**
	 * Drops the document, so the reader cannot be used afterwards.
	 */
	public void close() {
		document = null;
	}
}
