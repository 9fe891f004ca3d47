/*
 * Turns JSON strings into the app's model objects by passing every call to one JsonParser: single
 * objects go through getValue with the target class, and lists go through getArray. Only
 * toDraftHistory adds logic. It chooses the element class from the DraftType and replaces a null
 * result with an empty list. Every other list method returns whatever getArray gives, which is
 * null for blank input.
 */
package com.dormevio.zhiyue.android.api.model.parser;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.api.model.meta.BlockedUserList;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageListBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.AudioCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TextCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.push.PushIntent;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 文本（服务端内容或 JsonWriter 写出的缓存）转为对象；空白内容得到 null
 */
public class MetaParser {
	/**
	 * Shared by all methods; the caller supplies it, and it is never replaced.
	 */
	private final JsonParser parser;

	public MetaParser(JsonParser parser) {
		this.parser = parser;
	}

	public List<ClipMeta> toAppColumns(String json) throws DataParserException {
		return parser.getArray(json, ClipMeta.class);
	}

	public ClipItemPage toClipItems(String json) throws DataParserException {
		return parser.getValue(json, ClipItemPage.class);
	}

	public AppResource toAppRes(String json) throws DataParserException {
		return parser.getValue(json, AppResource.class);
	}

	public BuildParam toBuildParam(String json) throws DataParserException {
		return parser.getValue(json, BuildParam.class);
	}

	public BlockedUserList toBlockedUserList(String json) throws DataParserException {
		return parser.getValue(json, BlockedUserList.class);
	}

	public ContribMessageListBvo toContriActivity(String json) throws DataParserException {
		return parser.getValue(json, ContribMessageListBvo.class);
	}

	public ContribWithUserBvo toContribList(String json) throws DataParserException {
		return parser.getValue(json, ContribWithUserBvo.class);
	}

	public VoUserMe toUserMe(String json) throws DataParserException {
		return parser.getValue(json, VoUserMe.class);
	}

	/**
	 * 草稿按类型解析为各自的类；没有草稿时是空列表
	 */
	public List<Draft> toDraftHistory(String json, DraftType type) throws DataParserException {
		Class<? extends Draft> clazz;
		// A null type makes this switch throw NullPointerException, and any type not named below
		// falls to the default and is read as TougaoDraft.
		switch (type) {
		case article:
			clazz = ArticleDraft.class;
			break;
		case article_post:
			clazz = ArticlePostDraft.class;
			break;
		case post:
			clazz = PostDraft.class;
			break;
		case text_comment:
			clazz = TextCommentDraft.class;
			break;
		case audio_comment:
			clazz = AudioCommentDraft.class;
			break;
		default:
			clazz = TougaoDraft.class;
		}
		// getArray yields List<? extends Draft>, e.g. type post gives a List<PostDraft>.
		List<? extends Draft> drafts = parser.getArray(json, clazz);
		// Copying into a new ArrayList<Draft> widens the element type and gives the caller a list
		// that can hold any Draft. A null from blank JSON becomes an empty list, so callers need
		// no null check.
		return drafts == null ? new ArrayList<Draft>() : new ArrayList<Draft>(drafts);
	}

	public List<ImageInfo> toImageList(String json) throws DataParserException {
		return parser.getArray(json, ImageInfo.class);
	}

	public TougaoDraft toTougaoDraft(String json) throws DataParserException {
		return parser.getValue(json, TougaoDraft.class);
	}

	/**
	 * Returns the parser's result directly, so blank input gives null here, unlike toDraftHistory.
	 */
	public List<ImageDraftImpl> toLocalImgInfos(String json) throws DataParserException {
		return parser.getArray(json, ImageDraftImpl.class);
	}

	public ArticleDraft toArticleDraft(String json) throws DataParserException {
		return parser.getValue(json, ArticleDraft.class);
	}

	public ArticlePostDraft toArticlePostDraft(String json) throws DataParserException {
		return parser.getValue(json, ArticlePostDraft.class);
	}

	public PushIntent toPushIntent(String json) throws DataParserException {
		return parser.getValue(json, PushIntent.class);
	}
}
