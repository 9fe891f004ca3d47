/*
 * Holds an article's body in one of two forms, chosen by which constructor is used. The paragraph
 * constructor leaves htmlContent null, and the html one leaves paragraphList null. Both also carry
 * the length, type, summary, an image map by key and an image list. videoHint is set afterwards.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 文章内容: html content for Type.HTML, paragraphs for the other types.
 */
public class ArticleContent {

	/**
	 * The ordinal is the server's article type (0 to 2); keep the order.
	 */
	public static enum Type {
		/**
		 * Reordering these constants would map server type numbers to the wrong form; for example,
		 * 2 must stay HTML.
		 */
		RAW, RAW_WITH_IMAGE, HTML
	}

	int length;
	Type type;
	String summary;
	HashMap<String, ImageInfo> images;
	List<Paragraph> paragraphList;
	String htmlContent;
	List<ImageInfo> imageInfos;
	VideoHint videoHint;

	/**
	 * Leaves every field null or 0. type, summary and imageInfos have no setter here.
	 */
	public ArticleContent() {
	}

	public ArticleContent(int length, Type type, String summary,
			HashMap<String, ImageInfo> images, List<Paragraph> paragraphList,
			List<ImageInfo> imageInfos) {
		this.length = length;
		this.type = type;
		this.summary = summary;
		this.images = images;
		this.paragraphList = paragraphList;
		this.imageInfos = imageInfos;
	}

	/**
	 * The two full constructors differ only in the fifth parameter, List<Paragraph> or String. A
	 * plain null there is ambiguous and needs a cast.
	 */
	public ArticleContent(int length, Type type, String summary,
			HashMap<String, ImageInfo> images, String htmlContent,
			List<ImageInfo> imageInfos) {
		this.length = length;
		this.type = type;
		this.summary = summary;
		this.images = images;
		this.htmlContent = htmlContent;
		this.imageInfos = imageInfos;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public HashMap<String, ImageInfo> getImages() {
		return images;
	}

	public void setImages(HashMap<String, ImageInfo> images) {
		this.images = images;
	}

	public List<Paragraph> getParagraphList() {
		return paragraphList;
	}

	public void setParagraphList(List<Paragraph> paragraphList) {
		this.paragraphList = paragraphList;
	}

	public String getHtmlContent() {
		return htmlContent;
	}

	public List<ImageInfo> getImageInfos() {
		return imageInfos;
	}

	public void setVideoHint(VideoHint videoHint) {
		this.videoHint = videoHint;
	}
}
