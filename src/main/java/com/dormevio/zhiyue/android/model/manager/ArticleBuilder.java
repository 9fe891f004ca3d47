/*
 * Converts server objects into the app's Article model. One make builds an article from a user
 * contribution: it splits the summary into paragraphs and appends each attached image as its own
 * paragraph. The other make builds from an ArticleBvo. It indexes images by id and may add the
 * cover's size from a dimension string. It then either parses HTML, producing a summary, content
 * ids and a video hint, or splits plain text into paragraphs. Finally it attaches stats, an editor
 * note, the user's state and comments. The transform methods convert comment objects into the
 * model.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.ArticleStatBvo;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.api.model.meta.VideoBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoSource;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.model.meta.article.ArticleNote;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.Paragraph;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.article.VideoHint;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribContent;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.ArticleCommonTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlDocumentReader;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.NodeList;

public class ArticleBuilder {

	/**
	 * Notes longer than this many characters are cut and given a trailing ellipsis.
	 */
	private static final int MAX_NOTE_LENGTH = 145;

	private static final String TAG = "ArticleBuilder";

	public static Article make(ContribItem contrib) {
		Article article = null;
		if (contrib != null) {
			ContribContent content = contrib.getContent();
			String url = contrib.getShareUrl();
			String shareUrl = contrib.getShareUrl();
			String shareText = contrib.getShareText();
			String sourceName = "";
			String imageId = contrib.getContent().getImageId();
			// Contributions get fixed flags: type, action and href are 0, while sharing,
			// commenting and liking are all enabled.
			int type = 0;
			int action = 0;
			int href = 0;
			int share = 1;
			int cmtAble = 1;
			int likeAble = 1;

			String title = contrib.getTitle();
			if (StringUtils.isBlank(title)) {
				// When the post has no title, one is built from the creator's name followed by a
				// fixed suffix.
				title = contrib.getCreaterName() + " 的发帖";
			}
			article = new Article(contrib.getId(), contrib.getItemId(), title,
					contrib.getCreateTime(), url, shareText, sourceName, imageId,
					type, shareUrl, href, share, cmtAble, likeAble, action);

			UserStat userStat = contrib.getUserStat();
			article.setUserStat(userStat);
			article.setCreater(contrib.getCreater());

			String htmlText = content.getSummary();
			String abstractText = "";

			List<Paragraph> paragraphs = ArticleCommonTransform.split(htmlText);
			List<ImageInfo> images = contrib.getContent().getImageInfos();
			if (images == null) {
				images = new ArrayList<ImageInfo>(0);
			}
			HashMap<String, ImageInfo> imageMaps = null;
			// Images are appended after the text paragraphs in list order, and imageMaps lets
			// paragraph lookups find each image by id.
			if (images.size() > 0) {
				imageMaps = new HashMap<String, ImageInfo>(images.size());
				for (ImageInfo info : images) {
					paragraphs.add(new Paragraph().add(info));
					imageMaps.put(info.getImageId(), info);
				}
			} else {
				imageMaps = new HashMap<String, ImageInfo>(0);
			}
			// The content length is the raw summary's character count, or 0 when there is no
			// summary.
			ArticleContent articleContent = new ArticleContent(
					htmlText == null ? 0 : htmlText.length(),
					ArticleContent.Type.RAW_WITH_IMAGE, abstractText,
					imageMaps, paragraphs, images);
			article.setContent(articleContent);

			ArticleStat stat = contrib.getStat();
			article.setStat(stat);

			article.setNote(null);
			List<ArticleComment> comments = contrib.getComments();
			article.setComment(comments);
		}
		return article;
	}

	public static Article make(ArticleBvo bvo,
			ArticleAbstractTransform articleAbstractTransform,
			HtmlParserImpl htmlParserImpl, int maxWidthPixels) throws Exception {
		Article article = null;
		// Types above 2 return null, because the type value is used below as an index into
		// ArticleContent.Type.values().
		if (bvo != null && bvo.getType() <= 2) {
			VoSource source = bvo.getSource();
			String sourceName = (source == null) ? "" : source.getName();

			// Article time is in seconds. The long literal makes the product long, so 1500000000
			// becomes 1500000000000 ms without int overflow.
			article = new Article(bvo.getId(), bvo.getItemId(), bvo.getTitle(),
					bvo.getArticleTime() * 1000l, bvo.getUrl(),
					bvo.getShareText(), sourceName, bvo.getImageId(),
					bvo.getShowType(), bvo.getCuttURL(), bvo.getHref(),
					bvo.getShare(), bvo.getCmtAble(), bvo.getLikeAble(),
					bvo.getAction());
			article.setRelated(bvo.getRelated());

			List<ImageInfo> imageInfoList = bvo.getImages();
			HashMap<String, ImageInfo> imagesMap;
			if (imageInfoList != null) {
				imagesMap = new HashMap<String, ImageInfo>(
						imageInfoList.size() * 2);
				for (ImageInfo info : imageInfoList) {
					imagesMap.put(info.getImageId(), info);
				}
			} else {
				imagesMap = new HashMap<String, ImageInfo>(0);
			}

			String text = bvo.getContent();
			// The cover must be present in imagesMap for the check at the end, and the dimension
			// string can supply it when the images lack it.
			if (StringUtils.isNotBlank(article.getImageId())) {
				loadImageInfoFromDim(imagesMap, article.getImageId(), bvo);
			}

			ArticleContent.Type type = ArticleContent.Type.values()[bvo.getType()];
			ArticleContent articleContent;
			// Both branches read text.length(), so the content must be non-null. In the HTML
			// branch the reader is closed only after its document has been serialised into the
			// content.
			if (type == ArticleContent.Type.HTML) {
				HtmlDocumentReader reader = htmlParserImpl.build(text);

				String summary = null;
				NodeList divList = reader.getNodeList();
				if (divList != null) {
					htmlParserImpl.setContentId(divList);
					if (articleAbstractTransform != null)
						summary = articleAbstractTransform.transform(divList);
				}

				VideoHint hint = extractVideoInfo(bvo, htmlParserImpl,
						imagesMap, reader, maxWidthPixels);
				articleContent = new ArticleContent(text.length(), type,
						summary, imagesMap,
						htmlParserImpl.documentToHtmlString(reader
								.getDocument()), imageInfoList);
				reader.close();
				// A video hint is attached only when the article also lists videos and has a
				// non-blank cover id.
				if (hint != null) {
					List<VideoBvo> videos = bvo.getVideos();
					if (videos != null && !videos.isEmpty()) {
						String coverId = article.getImageId();
						if (StringUtils.isNotBlank(coverId)) {
							articleContent.setVideoHint(hint);
						}
					}
				}
			} else {
				List<Paragraph> paragraphs = ArticleCommonTransform
						.split(text);
				String summary = null;
				if (articleAbstractTransform != null)
					summary = articleAbstractTransform.transform(paragraphs);
				articleContent = new ArticleContent(text.length(), type,
						summary, imagesMap, paragraphs, imageInfoList);
			}
			article.setContent(articleContent);

			ArticleStatBvo statBvo = bvo.getStat();
			// Missing stats fall back to an empty stat object so the counts below can still be
			// read.
			if (statBvo == null) {
				statBvo = new ArticleStatBvo();
			}
			// 直接使用后台的值
			ArticleStat articleStat = new ArticleStat(statBvo.getViews(),
					statBvo.getLikes(), statBvo.getShares(),
					statBvo.getComments());

			String note = bvo.getNote();
			if (StringUtils.isNotBlank(note)) {
				UserInfo noteUser = bvo.getNoteUser();
				if (noteUser != null) {
					// For example, a 200-character note keeps its first 145 characters plus "..."
					// (148 characters) and becomes 150 with the quotation marks. A note without a
					// user is dropped entirely.
					if (note.length() > MAX_NOTE_LENGTH) {
						note = note.substring(0, MAX_NOTE_LENGTH) + "...";
					}
					note = "“" + note + "”";
					article.setNote(new ArticleNote(note, noteUser.getName(),
							noteUser.getAvatar()));
				}
			}

			int readInt = bvo.getRead();
			int likeInt = bvo.getLike();
			int commentInt = bvo.getCommented();
			// The like value is passed through unchanged, while read and commented become flags
			// that are true when the value is positive.
			UserStat userStat = new UserStat(likeInt, readInt > 0,
					commentInt > 0);
			article.setUserStat(userStat);

			List<CommentBvo> commentBvos = bvo.getComments();
			List<ArticleComment> articleComments = null;
			if (commentBvos != null) {
				articleComments = ArticleBuilder.transform(commentBvos);
				article.setComment(articleComments);
				// 在有评论的情况下，使用真实的评论个数设置，再一次确定评论个数（服务器提供的评论个数可能比真实的小）
				int trueCommentCount = articleComments.size();
				if (articleStat.getCommentCount() < trueCommentCount) {
					articleStat.setCommentCount(articleComments.size());
				}
			}
			article.setStat(articleStat);
			// If the cover id is still missing from imagesMap, because it is not among the images
			// and has no parsable dimension, it is cleared so the article never points at an
			// unknown image.
			if (StringUtils.isNotBlank(article.getImageId()) && imagesMap.get(article.getImageId()) == null) {
				Log.d(TAG, "reset article title image");
				Log.d(TAG, "article id = " + article.getId());
				Log.d(TAG, "cover image id = " + article.getImageId());
				article.setImageId("");
			}
		}
		return article;
	}

	/**
	 * Adds a cover entry sized from imgDim only when the cover id has no image yet. For example,
	 * "640x480" gives width 640 and height 480. Input that doesn't split into exactly two parts,
	 * or fails to parse, adds nothing, because put runs only after both parses succeed.
	 */
	private static void loadImageInfoFromDim(HashMap<String, ImageInfo> images,
			String imageId, ArticleBvo bvo) {
		if (StringUtils.isBlank(imageId)) {
			return;
		}
		ImageInfo imageInfo = images.get(imageId);
		if (imageInfo != null) {
			return;
		} else {
			String dim = bvo.getImgDim();
			if (dim != null) {
				String[] dimArray = dim.split("x");
				if (dimArray != null && dimArray.length == 2) {
					ImageInfo coverImage = new ImageInfo();
					try {
						coverImage.setWidth(Integer.parseInt(dimArray[0]));
						coverImage.setHeight(Integer.parseInt(dimArray[1]));
						coverImage.setImageId(imageId);
						images.put(imageId, coverImage);
					} catch (Exception ex) {
						// do nothing
					}
				}
			}
		}
	}

	private static VideoHint extractVideoInfo(ArticleBvo bvo,
			HtmlParserImpl htmlParserImpl, HashMap<String, ImageInfo> images,
			HtmlDocumentReader reader, int maxWidthPixels) {
		List<VideoHint> videoHints = htmlParserImpl.extractVideoImage(reader,
				images, maxWidthPixels);

		// A null list from the parser means no hint.
		if (videoHints != null) {
			return getBestVideoHint(videoHints, bvo.getImageId());
		} else {
			return null;
		}
	}

	/**
	 * Invalid hints are skipped. The first valid hint is kept as the fallback, and a valid hint
	 * whose image id matches the cover (ignoring case) wins at once. An empty list, or one with no
	 * valid hint, gives null.
	 */
	private static VideoHint getBestVideoHint(List<VideoHint> videoHints,
			String imageId) {
		VideoHint best = null;
		for (VideoHint hint : videoHints) {
			if (!hint.isValid())
				continue;
			if (best == null)
				best = hint;

			if (StringUtils.isNotBlank(imageId) && hint.getImageId().equalsIgnoreCase(imageId)) {
				best = hint;
				break;
			}
		}
		return best;
	}

	/**
	 * Keeps the input order, one comment per element. The list must be non-null.
	 */
	public static List<ArticleComment> transform(
			List<CommentBvo> commentBvos) {
		ArrayList<ArticleComment> articleComments = new ArrayList<ArticleComment>(
				commentBvos.size());
		for (CommentBvo commentBvo : commentBvos)
			articleComments.add(transform(commentBvo));
		return articleComments;
	}

	/**
	 * Creation time is converted from seconds to milliseconds, using a long product as for the
	 * article time.
	 */
	public static ArticleComment transform(CommentBvo commentBvo) {
		return new ArticleComment(commentBvo.getId(), commentBvo.getName(),
				commentBvo.getImage(), commentBvo.getText(),
				commentBvo.getSource(), commentBvo.getCreateTime() * 1000l,
				commentBvo.getType(), commentBvo.getSeconds(),
				commentBvo.getBlocked());
	}
}
