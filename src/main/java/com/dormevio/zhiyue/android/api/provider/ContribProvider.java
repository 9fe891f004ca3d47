/*
 * Loads and caches contribution lists, contribution messages and the blocked-user list, and marks
 * a contribution read. Each load builds a ContentProviderTemplateMethod whose hooks call
 * ZhiyueService for JSON, parse it with the meta parser, and store or read the raw text in a
 * ContribStorage; execute(ioType) chooses which hooks run. A request for any page past the first
 * (lastOffset non-null and not "0") is forced to REMOTE_ONLY, so later pages are never read from
 * the cache. Before a contribution list is cached, nonzero comment or like counts are replaced by
 * zero in the stored text.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.ContribStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.BlockedUserList;
import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageListBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.model.meta.MyFeedback;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

public class ContribProvider {

	/**
	 * getStringType sends each constant's ordinal to the server as the type string, so reordering
	 * or inserting constants changes the requests that are made.
	 */
	public static enum ContribType {
		ALL, NOTICE, ESSENCE, CHNAGED, MYPOST, MYLIKE, ACTIVE, MYPARTAKE, ALL_MESSAGE, BLACK_LIST
	}

	private final ContribStorage contribStorage;
	private final ZhiyueService zhiyueService;

	private final SystemManagers systemManagers;

	public ContribProvider(final SystemManagers systemManagers,
			ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;

		// Keeps at most 10 items in a "contribs" folder under the app cache directory, which is
		// created on demand each time the root is requested.
		contribStorage = new ContribStorage(new StorageConfig() {

			@Override
			public File getRootDir() {
				File f = new File(systemManagers.getAppCacheDir(), "contribs");
				if (!f.exists())
					f.mkdirs();

				return f;
			}

			@Override
			public int getMaxItems() {
				return 10;
			}
		});
	}

	/**
	 * Uses the count-zeroed text when getReplaceContent produces one. When it returns null (no
	 * counts, both counts zero, or a serialization failure), the list is serialized unchanged.
	 */
	public void storeContribList(ContribWithUserBvo clist, ContribType type,
			String section) throws JsonFormaterException, IOException {
		String content = getReplaceContent(clist);
		if (content == null)
			content = JsonWriter.writeValue(clist);

		contribStorage.storeContribList(content, type, section);
	}

	public ActionMessage markContribRead(String contribId) throws HttpException, DataParserException {
		return zhiyueService.markContribRead(contribId);
	}
	
	public BlockedUserList getBlockedUserList(ContentProviderTemplateMethod.ExcuteType ioType,
			final String lastOffset, final String count)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {

		// A later page, such as lastOffset "20", always goes to the network. A null or "0" offset
		// keeps the caller's ioType.
		if (lastOffset != null && !lastOffset.equals("0"))
			ioType = ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY;

		return new ContentProviderTemplateMethod<BlockedUserList>(
				systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.contribBlockList(lastOffset, count);
			}

			@Override
			protected BlockedUserList parseContent(String content)
					throws DataParserException {
				return zhiyueService.getMetaParser().toBlockedUserList(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				contribStorage.storeBlockedUser(content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return contribStorage.readBlockedUser();
			}

			@Override
			protected String getFileType() {
				return "blocked-user";
			}
		}.execute(ioType);

	}
	
	/**
	 * Follows the same paging rule as the blocked list. since and isNew reach only the network
	 * request, so the single cached copy does not vary with them.
	 */
	public ContribMessageListBvo getContribMessage(ContentProviderTemplateMethod.ExcuteType ioType,
			final String lastOffset, final String count, final String since, final String isNew)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {

		if (lastOffset != null && !lastOffset.equals("0"))
			ioType = ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY;

		return new ContentProviderTemplateMethod<ContribMessageListBvo>(
				systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getContribMessage(lastOffset, count, since, isNew);
			}

			@Override
			protected ContribMessageListBvo parseContent(String content)
					throws DataParserException {
				return zhiyueService.getMetaParser().toContriActivity(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				contribStorage.storeContribMessage(content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return contribStorage.readContribMessage();
			}

			@Override
			protected String getFileType() {
				return "contrib-activity";
			}
		}.execute(ioType);

	}

	/**
	 * Maps ACTIVE and MYPARTAKE onto ALL's ordinal and every other type onto its own. For example,
	 * ACTIVE gives "0" and MYPOST gives "4".
	 */
	private String getStringType(ContribType type) {
		String returnVal = "";
		if (type == ContribType.ACTIVE || type == ContribType.MYPARTAKE)
			returnVal += ContribType.ALL.ordinal();
		else
			returnVal += type.ordinal();
		return returnVal;
	}

	public ContribWithUserBvo getContribList(ContentProviderTemplateMethod.ExcuteType ioType,
			final String lastOffset, final String count, ContribType type,
			final String sort, final String section)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {

		// Changed lists are never served from the cache, whatever ioType the caller asked for.
		if (type == ContribType.CHNAGED)
			ioType = ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY;

		final String typeStr = getStringType(type);
		if (lastOffset != null && !lastOffset.equals("0"))
			ioType = ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY;

		return new ContentProviderTemplateMethod<ContribWithUserBvo>(
				systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				// ALL_MESSAGE and BLACK_LIST have no endpoint here, so they fall through to a null
				// result.
				switch (type) {
				case ALL:
				case NOTICE:
				case ESSENCE:
				case ACTIVE:
				case MYPARTAKE:
					return zhiyueService.getContribListContent(lastOffset,
							count, typeStr, sort, section);
				case CHNAGED:
					return zhiyueService.getContribChangedContent(lastOffset,
							count, typeStr, sort);

				case MYPOST:
					return zhiyueService.getMyContribContent(lastOffset, count,
							typeStr, sort);
				case MYLIKE:
					return zhiyueService.getMyContribLikedContent(lastOffset,
							count, typeStr, sort);
				default:
					break;
				}

				return null;
			}

			@Override
			protected ContribWithUserBvo parseContent(String content)
					throws DataParserException {
				ContribWithUserBvo contribs = zhiyueService.getMetaParser()
						.toContribList(content);
				// 我赞过的动态列表，全部标记为已赞
				if (type == ContribType.MYLIKE)
					setAllLiked(contribs);
				return contribs;
			}

			@Override
			protected void storeContent(String content) throws IOException {
				// The list is cached under both type and section, the same pair that
				// storeContribList and readContentFromStore use.
				contribStorage.storeContribList(content, type, section);
			}

			// This overload has the parsed object, so its count-zeroed serialization replaces the
			// raw server text whenever getReplaceContent yields one. Otherwise the raw text is
			// stored.
			@Override
			protected void storeContent(String content,
					ContribWithUserBvo contribWithUserBvo) throws IOException {
				String replaceContent = getReplaceContent(contribWithUserBvo);
				if (replaceContent != null)
					content = replaceContent;

				storeContent(content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return contribStorage.readContribList(type, section);
			}

			@Override
			protected String getFileType() {
				// The offset is inserted as is, so a first page requested with a null offset gives
				// "contrib-null".
				return "contrib-" + lastOffset;
			}
		}.execute(ioType);
	}

	/**
	 * 如果评论或赞的数目不为0，就生成计数清零后的替代内容返回，否则返回null
	 */
	private static String getReplaceContent(ContribWithUserBvo clist) {
		String ret = null;
		if (clist != null) {
			MyFeedback counts = clist.getCounts();
			if (counts != null) {
				int comment = counts.getComment();
				int star = counts.getStar();
				if (comment != 0 || star != 0) {
					// The counts are swapped out only for serialization and put back in finally,
					// so the caller's object keeps its original counts even if writing fails. The
					// replacement MyFeedback holds zero in all three fields.
					MyFeedback newCounts = new MyFeedback(0, 0, 0);
					clist.setCounts(newCounts);
					try {
						ret = JsonWriter.writeValue(clist);
					} catch (JsonFormaterException e) {
						e.printStackTrace();
					} finally {
						clist.setCounts(counts);
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Does nothing when the list or its contribs are null. Otherwise each contrib's like value is
	 * overwritten with 1, whatever the server sent.
	 */
	private static void setAllLiked(ContribWithUserBvo contributionBiz) {
		if (contributionBiz != null) {
			List<ContribBvo> contribs = contributionBiz.getContribs();
			if (contribs != null) {
				for (ContribBvo c : contribs) {
					c.setLike(1);
				}
			}
		}
	}

}
