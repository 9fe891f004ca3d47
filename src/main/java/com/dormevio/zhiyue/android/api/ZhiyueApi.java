/*
 * Wraps one ZhiyueService and a set of providers behind one object for the app's server calls,
 * cached content, drafts and logging. The constructor builds the service first and hands that same
 * instance, together with the shared SystemManagers, to every provider except the draft provider.
 * Public methods either call the service directly or go through a provider, whose ExcuteType
 * argument is passed on unchanged. login, logout and appStartup each run their AppStartup response
 * through preProcessAppStartup. That step writes the user, columns, article CSS, feed,
 * contributions, build parameters and resources into the providers, so later provider reads can
 * find them. Vip state and the user agent live in the single service instance and are changed
 * through setIsVip, login and resetUserAgent.
 */
package com.dormevio.zhiyue.android.api;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.AppVersion;
import com.dormevio.zhiyue.android.api.model.meta.BlockedUserList;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage.ClipType;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageListBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.model.meta.CoverBvo;
import com.dormevio.zhiyue.android.api.model.meta.LikeResult;
import com.dormevio.zhiyue.android.api.model.meta.MetaWithContent;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.api.model.meta.VoActionResult;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.api.model.meta.VoCss;
import com.dormevio.zhiyue.android.api.model.meta.VoSearchResult;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFeeds;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.model.meta.VoVendor;
import com.dormevio.zhiyue.android.api.provider.AppClipProvider;
import com.dormevio.zhiyue.android.api.provider.AppShareTextProvider;
import com.dormevio.zhiyue.android.api.provider.AudioProvider;
import com.dormevio.zhiyue.android.api.provider.BuildParamProvider;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.api.provider.CoverProvider;
import com.dormevio.zhiyue.android.api.provider.CssProvider;
import com.dormevio.zhiyue.android.api.provider.DraftProvider;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.api.provider.MpListProvider;
import com.dormevio.zhiyue.android.api.provider.PersonalMessagesProvider;
import com.dormevio.zhiyue.android.api.provider.PortalAppsProvider;
import com.dormevio.zhiyue.android.api.provider.UserFeedProvider;
import com.dormevio.zhiyue.android.api.provider.UserInfoProvider;
import com.dormevio.zhiyue.android.api.provider.UserLikedProvider;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.model.meta.app.AppShareText;
import com.dormevio.zhiyue.android.model.meta.app.BookmarkApps;
import com.dormevio.zhiyue.android.model.meta.app.PortalApps;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessageListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.Message2MeListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.MessageCount;
import com.dormevio.zhiyue.android.model.meta.personal.MyCommentBvo;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.service.draft.Utils;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

/**
 * Most methods pass their arguments straight on and return the callee's result. Logic of its own
 * sits only in the startup handling, getArticleComment, getCss, getDraftHistory and userUpdate.
 */
public class ZhiyueApi {
	/**
	 * The one network client for this object; setIsVip, resetUserAgent and the vip-expiry reset in
	 * login all act on this instance, the same one handed to the providers.
	 */
	final ZhiyueService zhiyueService;

	final AppClipProvider appClipProvider;
	final CoverProvider coverProvider;
	final UserFeedProvider userFeedProvider;
	final PersonalMessagesProvider personalMessagesProvider;
	final DraftProvider draftProvider;
	final UserInfoProvider userInfoProvider;
	final UserLikedProvider userLikeProvider;
	final ContribProvider contribProvider;
	final AudioProvider audioProvider;
	final CssProvider cssProvider;
	final BuildParamProvider buildParamProvider;
	final MpListProvider mpListProvider;
	final PortalAppsProvider portalAppsProvider;
	final AppShareTextProvider appShareTextProvider;
	final LoggerProvider loggerProvider;

	/**
	 * The service must be built before the providers because each provider but DraftProvider takes
	 * it as an argument. The secret goes only to the service, and userSettings only to
	 * BuildParamProvider.
	 */
	public ZhiyueApi(String appId, String deviceId, String version, boolean isVip, SystemManagers systemManagers,
			UserSettings userSettings, String secret) {
		zhiyueService = new ZhiyueService(appId, deviceId, version, isVip, secret);

		appClipProvider = new AppClipProvider(systemManagers, zhiyueService);
		coverProvider = new CoverProvider(systemManagers, zhiyueService);
		userFeedProvider = new UserFeedProvider(systemManagers, zhiyueService);
		personalMessagesProvider = new PersonalMessagesProvider(zhiyueService, systemManagers);
		// Receives no service, so draft JSON is parsed in getDraftHistory with the service's meta
		// parser instead of inside this provider.
		draftProvider = new DraftProvider(systemManagers);
		userInfoProvider = new UserInfoProvider(systemManagers, zhiyueService);
		userLikeProvider = new UserLikedProvider(systemManagers, zhiyueService);
		contribProvider = new ContribProvider(systemManagers, zhiyueService);
		audioProvider = new AudioProvider(systemManagers, zhiyueService);
		cssProvider = new CssProvider(systemManagers, zhiyueService);
		buildParamProvider = new BuildParamProvider(systemManagers, userSettings, zhiyueService);
		mpListProvider = new MpListProvider(zhiyueService, systemManagers);
		portalAppsProvider = new PortalAppsProvider(systemManagers, zhiyueService);
		appShareTextProvider = new AppShareTextProvider(systemManagers, zhiyueService);
		loggerProvider = new LoggerProvider(systemManagers, zhiyueService);
	}

	/**
	 * Hands the five log fields to the logger provider; sending them later is left to tryPost or
	 * the provider's background posting.
	 */
	public void log(LoggerProvider.Type type, LoggerProvider.Action action, String id, LoggerProvider.Target target,
			LoggerProvider.Result result) {
		loggerProvider.log(type, action, id, target, result);
	}

	/**
	 * Closes the logger provider; whether log can still be called afterwards depends on that
	 * provider.
	 */
	public void closeLogger() {
		loggerProvider.close();
	}

	public void stopBackgroundPost() {
		loggerProvider.stopBackgroundPost();
	}

	/**
	 * Returns the logger provider's boolean as is, and lets file, HTTP and parse failures
	 * propagate to the caller.
	 */
	public boolean tryPost() throws FileNotFoundException, HttpException, DataParserException {
		return loggerProvider.tryPost();
	}

	public AppShareText getAppShareText(ExcuteType excuteType)
			throws DataParserException, HttpException, NetworkUnusableException, IOException {
		return appShareTextProvider.getAppShareText(excuteType);
	}

	/**
	 * Changes the user agent on the shared service, so later requests made through it by this
	 * class or the providers use the new value.
	 */
	public void resetUserAgent(String userAgent) {
		zhiyueService.resetUserAgent(userAgent);
	}

	/**
	 * offset and size are passed as strings, without checking, to the portal apps provider.
	 */
	public PortalApps getPortalApps(ExcuteType excuteType, String offset, String size)
			throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return portalAppsProvider.getPortalApps(excuteType, offset, size);
	}

	public List<AppInfo> searchApp(String keyword, String offset)
			throws HttpException, DataParserException, UnsupportedEncodingException {
		return portalAppsProvider.searchApp(keyword, offset);
	}

	public MessageCount getMessageCount() throws HttpException, DataParserException {
		return zhiyueService.getMessageCount();
	}

	/**
	 * Writes an already-fetched message list under the given userId, so a later getMpList with a
	 * cache-reading ExcuteType can return it.
	 */
	public void storeMpList(MpMessageListBvo result, String userId) throws IOException, JsonFormaterException {
		mpListProvider.storeMpList(result, userId);
	}

	/**
	 * before, after and size are passed through unchanged to select the window of messages to
	 * return; userId keys the stored list.
	 */
	public MpMessageListBvo getMpList(ExcuteType excuteType, String before, String after, int size, String userId)
			throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return mpListProvider.getMpList(excuteType, before, after, size, userId);
	}

	public MpMessageBvo uploadMpText(String text, String next)
			throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return mpListProvider.uploadMpText(text, next);
	}

	/**
	 * rotate is forwarded with the image path; the provider decides how it is applied to the
	 * upload.
	 */
	public MpMessageBvo uploadMpImage(String path, int rotate, String next)
			throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return mpListProvider.uploadMpImage(path, rotate, next);
	}

	public MpMessageBvo uploadMpAudio(String path, int len, String next)
			throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return mpListProvider.uploadMpAudio(path, len, next);
	}

	public ActionMessage confirmContrib(String id, String clip, String title, String text, String note)
			throws HttpException, DataParserException {
		return zhiyueService.confirmContrib(id, clip, title, text, note);
	}

	/**
	 * Calls the service method as it is spelled there, so the name must match on both sides.
	 */
	public ActionMessage destoryContrib(String id) throws HttpException, DataParserException {
		return zhiyueService.destoryContrib(id);
	}

	/**
	 * Sets the flag on the shared service only; nothing is stored in the providers.
	 */
	public void setIsVip(boolean vip) {
		zhiyueService.setIsVip(vip);
	}

	public boolean isVipExpired() {
		return zhiyueService.isVipExpired();
	}

	/**
	 * The response is cached the same way as at startup, so data from the previous session is
	 * overwritten by whatever sections the logout response carries.
	 */
	public AppStartup logout(String wxr) throws HttpException, DataParserException {
		AppStartup result = zhiyueService.logout(wxr);
		preProcessAppStartup(result);
		return result;
	}

	/**
	 * Caching runs before the auth check, so user and column data are stored even when the auth
	 * value is not 0.
	 */
	public AppStartup login(String userId, String pwd, String wxr) throws HttpException, DataParserException {
		AppStartup result = zhiyueService.login(userId, pwd, wxr);
		preProcessAppStartup(result);
		// preProcessAppStartup already skips a null response, but getAuth would throw on it, so
		// the check is needed again here.
		if (result != null) {
			// Only a response whose auth value is 0 clears the vip-expired state on the service;
			// any other value leaves it as it was.
			if (result.getAuth() == 0) {
				zhiyueService.resetVipExpired();
			}
		}
		return result;
	}

	/**
	 * Each section is stored only when present, and each store has its own try block. A failed
	 * write is dropped, so the remaining sections are still stored and the caller still gets the
	 * response.
	 */
	private void preProcessAppStartup(AppStartup result) {

		if (result != null) {
			VoUserMe me = result.getUser();
			if (me != null) {
				try {
					// The user is serialized to a JSON string here, while userUpdate passes the
					// VoUserMe object itself to storeUserInfo.
					userInfoProvider.storeUserInfo(JsonWriter.writeValue(me));
				} catch (JsonFormaterException e) {

				}
			}

			List<ClipMeta> columns = result.getColumns();
			if (columns != null) {
				try {
					// The column list is written as one JSON string; a JSON or IO failure loses
					// only this section.
					appClipProvider.storeClipList(JsonWriter.writeValue(columns));
				} catch (JsonFormaterException | IOException e) {
				}
			}

			VoCss css = result.getCss();
			if (css != null) {
				// CSS is stored only when the article part is present; other parts of VoCss are
				// not written here.
				if (css.getArticle() != null) {
					try {
						cssProvider.storeCss(css.getArticle());
					} catch (IOException e) {
					}
				}
			}

			VoUserFeeds feed = result.getFeed();
			if (feed != null) {
				try {
					userFeedProvider.storeUserFeed(JsonWriter.writeValue(feed));
				} catch (JsonFormaterException | IOException e) {

				}
			}

			ContribWithUserBvo contribs = result.getContrib();
			if (contribs != null) {
				try {
					// Contributions from startup are always stored as ContribType.ALL with a null
					// third argument.
					contribProvider.storeContribList(contribs, ContribType.ALL, null);
				} catch (JsonFormaterException | IOException e) {
				}
			}

			// Starts empty so the resource store below still gets a key when no build parameters
			// came back. For example, a build param whose id is 1024 gives "1024"; without one,
			// resources are stored under the empty string.
			String appId = "";
			BuildParam bp = result.getBuildParam();
			if (bp != null) {
				// Adding "" turns the id into its string form, whatever type getId returns.
				appId = bp.getId() + "";
				try {
					// Build parameters must be stored before resources only for appId to be
					// derived first; a failed store still leaves appId set.
					buildParamProvider.store(bp);
				} catch (JsonFormaterException e) {

					e.printStackTrace();
				}
			}
			AppResource res = result.getResources();
			if (res != null) {
				try {
					// Runs even when build parameters were missing or failed to store, using
					// whatever appId was reached above.
					buildParamProvider.storeAppRes(appId, res);
				} catch (JsonFormaterException e) {

					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads build parameters through the provider for the given appId; ExcuteType decides the
	 * source.
	 */
	public BuildParam buildParam(ExcuteType excuteType, String appId)
			throws DataParserException, NetworkUnusableException, IOException, HttpException {
		return buildParamProvider.load(excuteType, appId);
	}

	public AppResource appResource(ExcuteType excuteType, String appId)
			throws DataParserException, NetworkUnusableException, IOException, HttpException {
		return buildParamProvider.loadAppResource(excuteType, appId);
	}

	/**
	 * Startup response is cached the same way as login and logout, but vip state is not touched.
	 */
	public AppStartup appStartup(String wxr) throws DataParserException, HttpException {
		AppStartup result = zhiyueService.appStartup(wxr);
		preProcessAppStartup(result);
		return result;
	}

	public AppVersion appVerion() throws HttpException, DataParserException {
		return zhiyueService.appVerion();
	}

	/**
	 * Writes the body of url into out and returns the service's success flag; the caller owns the
	 * stream and must close it.
	 */
	public boolean getStream(String url, OutputStream out) throws HttpException {
		return zhiyueService.getStream(url, out);
	}

	public String getCssFileName() {
		return cssProvider.getCssFileName();
	}

	/**
	 * Unlike getCssFileName, this may make an HTTP request, hence the HttpException.
	 */
	public File getCssFile() throws HttpException, IOException {
		return cssProvider.queryCssFile();
	}

	/**
	 * Writes a local CSS file through the provider without a network call, so only IOException can
	 * result.
	 */
	public void genLocalCssFile() throws IOException {
		cssProvider.genLocalCssFile();
	}

	public File getAudio(String audioId) throws HttpException {
		return audioProvider.getAudioFile(audioId);
	}

	public ActionMessage uploadImage(String filename, int rotation) throws HttpException, DataParserException {
		return zhiyueService.uploadImage(filename, rotation);
	}

	public ArticleComment uploadAudio(String path, String type, String lenSecond, String articleId, String commentId,
			String text) throws HttpException, DataParserException {
		// The provider's upload result is converted by ArticleBuilder.transform, so callers get an
		// ArticleComment and not the raw response.
		return ArticleBuilder.transform(audioProvider.uploadAudioFile(path, type, lenSecond, articleId, commentId, text));
	}

	public boolean feedback(String content) throws HttpException, DataParserException {
		return zhiyueService.feedback(content);
	}

	public boolean unbind(String target) throws HttpException, DataParserException {
		return zhiyueService.unbind(target);
	}

	public MetaWithContent<List<VoVendor>> getVendorsWithContent() throws HttpException, DataParserException {
		return zhiyueService.getVendorsWithContent();
	}

	public ActionMessage commentArticle(String articleId, String commentId, String content, boolean postToWeixin)
			throws HttpException, DataParserException {
		return zhiyueService.commentArticle(articleId, commentId, content, postToWeixin);
	}

	public LikeResult dislikeArticle(String articleId) throws HttpException, DataParserException {
		return zhiyueService.dislikeArticle(articleId);
	}

	public LikeResult resetArticle(String articleId) throws HttpException, DataParserException {
		return zhiyueService.resetArticle(articleId);
	}

	public LikeResult likeArticle(String articleId, boolean postToWeixin) throws HttpException, DataParserException {
		return zhiyueService.likeArticle(articleId, postToWeixin);
	}

	public VoActionResult shareArticle(String articleId, String targets, String message, String refer)
			throws HttpException, DataParserException {
		return zhiyueService.shareArticle(articleId, targets, message, refer);
	}

	public VoActionResult shareApp(String text, String targets) throws HttpException, DataParserException {
		return zhiyueService.shareApp(text, targets);
	}

	public AppCounts getAppCounts() throws HttpException, DataParserException {
		return zhiyueService.getAppCounts();
	}

	public VoUserMe userMe(ExcuteType excuteType)
			throws HttpException, DataParserException, NetworkUnusableException, IOException {
		return userInfoProvider.getUserMe(excuteType);
	}

	public MetaWithContent<VoUserMe> userMeWithContent() throws HttpException, DataParserException {
		return zhiyueService.userMeWithContent();
	}

	public ActionMessage postContribute(String text, String imageId, String loc, String targets)
			throws HttpException, DataParserException {
		return zhiyueService.postContribute(text, imageId, loc, targets);
	}

	/**
	 * Reads contributions through the provider; offset, size, sort and filter are strings passed
	 * on without checks.
	 */
	public ContribWithUserBvo getContribListWithContent(ExcuteType excuteType, String offset, String size,
			ContribType contribType, String sort, String filter)
			throws HttpException, DataParserException, NetworkUnusableException, IOException {
		return contribProvider.getContribList(excuteType, offset, size, contribType, sort, filter);
	}

	public ContribMessageListBvo getContribMessage(ExcuteType excuteType, String offset, String size, String since,
			String isNew) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return contribProvider.getContribMessage(excuteType, offset, size, since, isNew);
	}

	/**
	 * Goes through the contrib provider, unlike contribBlock and contribRemoveBlock, which call
	 * the service directly.
	 */
	public ActionMessage markContribRead(String id) throws HttpException, DataParserException {
		return contribProvider.markContribRead(id);
	}

	public BlockedUserList getBlockedUserList(ExcuteType excuteType, String offset, String size)
			throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return contribProvider.getBlockedUserList(excuteType, offset, size);
	}

	public ActionMessage contribBlock(String id) throws HttpException, DataParserException {
		return zhiyueService.contribBlock(id);
	}

	public ActionMessage contribRemoveBlock(String id) throws HttpException, DataParserException {
		return zhiyueService.contribRemoveBlock(id);
	}

	public VoArticleDetail getArticleDetail(String id) throws DataParserException, HttpException {
		return zhiyueService.getArticleDetail(id);
	}

	/**
	 * Returns the article detail as raw JSON text instead of the parsed VoArticleDetail from
	 * getArticleDetail.
	 */
	public String getArticleDetailJSONFromId(String id) throws DataParserException, HttpException {
		return zhiyueService.getArticleDetailJSONFromId(id);
	}

	/**
	 * action is an int code passed on unchanged to the service.
	 */
	public ActionMessage infoComment(String id, int action) throws HttpException, DataParserException {
		return zhiyueService.infoComment(id, action);
	}

	/**
	 * 用户动态
	 */
	public VoUserFeeds getUserFeeds(String offset, ExcuteType excuteType)
			throws DataParserException, HttpException, NetworkUnusableException, IOException {
		// Argument order is offset then excuteType, the reverse of how the provider is called
		// elsewhere in this class with ExcuteType first.
		return userFeedProvider.getUserFeed(offset, excuteType);
	}

	public List<CommentBvo> getArticleComment(String articleId, String preId, int sourceFilter)
			throws HttpException, DataParserException {
		// Only the meta part of the wrapped response is kept; the content part is discarded.
		MetaWithContent<List<CommentBvo>> result = zhiyueService.getArticleCommentsWithContent(articleId, preId,
				sourceFilter);
		// A null response gives null, not an empty list, so callers must check.
		return result != null ? result.getMeta() : null;
	}

	/**
	 * 请求指定用户的喜欢的文章列表
	 */
	public ClipItemPage getUserLiked(String userId, String offset, ExcuteType excuteType)
			throws DataParserException, HttpException, NetworkUnusableException, IOException {
		// Reads the liked list for any userId, not just the signed-in user, through the like
		// provider.
		return userLikeProvider.getUserLiked(userId, offset, excuteType);
	}

	public ClipMetaList getAppClips(ExcuteType excuteType, boolean navi)
			throws DataParserException, HttpException, NetworkUnusableException, IOException {
		// navi is forwarded to the clip provider to choose which clip list it loads.
		return appClipProvider.getAppClipList(excuteType, navi);
	}

	/**
	 * 加载指定频道的文章列表
	 */
	public ClipItemPage getClip(String userId, ClipType clipType, String clipId, String offset, boolean full,
			ExcuteType excuteType)
			throws DataParserException, HttpException, NetworkUnusableException, IOException {
		// clipType and clipId together pick the clip, and full is passed on unchanged to the
		// provider.
		return appClipProvider.getClipItem(userId, clipType, clipId, offset, full, excuteType);

	}

	/**
	 * 缓存封面相关
	 */

	public CoverBvo getCover() throws DataParserException, HttpException, NetworkUnusableException, IOException {
		// Only the latest cover is returned; getCoverHistory gives the stored list.
		return coverProvider.getCover();
	}

	public VoCss getCss() throws DataParserException, HttpException {
		// Fetches CSS straight from the service without storing it; only preProcessAppStartup
		// writes CSS to the provider.
		MetaWithContent<VoCss> res = zhiyueService.getCssWithContent();
		// Same unwrapping as getArticleComment: null response yields null.
		return res != null ? res.getMeta() : null;
	}

	public List<CoverBvo> getCoverHistory()
			throws DataParserException, HttpException, NetworkUnusableException, IOException {
		return coverProvider.getCoverHistory();
	}

	public List<PushVO> getPush() throws HttpException, DataParserException {
		return zhiyueService.getPush();
	}

	/**
	 * 缓存草稿相关
	 */
	public List<Draft> getDraftHistory(DraftType type) throws IOException {
		// Starts as an empty list so a parse failure still has a value to return.
		List<Draft> result = new ArrayList<>();
		try {
			String history = draftProvider.getDraftHistory(type);
			// The raw history string from the draft provider is parsed by the service's meta
			// parser for the given draft type.
			result = zhiyueService.getMetaParser().toDraftHistory(history, type);
		} catch (DataParserException e) {
			// On a parse failure the empty list is written back, replacing unreadable stored
			// history; a later call then parses the empty list's JSON. An IOException from this
			// write propagates to the caller.
			storeDraft(result, type);
		}
		return result;
	}

	public void storeDraft(List<Draft> drafts, DraftType type) throws IOException {
		// Drafts are turned into one JSON string per type, and storeDraft replaces the whole
		// stored history for that type.
		String history = Utils.getJson(drafts);
		draftProvider.storeDraft(history, type);
	}

	public boolean viewArticle(String from, String channel, String articleid)
			throws HttpException, DataParserException {
		return zhiyueService.viewArticle(from, channel, articleid);
	}

	public VoSearchResult searchMoreArticles(String keyword, String offset) throws HttpException, DataParserException {
		return zhiyueService.search(keyword, offset);
	}

	public ActionMessage postArticle(String text, String imageId, String clipid, String title, String note,
			String location) throws HttpException, DataParserException {
		return zhiyueService.postArticle(text, imageId, clipid, title, note, location);
	}

	public BookmarkApps loadBookmarks(ExcuteType excuteType)
			throws IOException, NetworkUnusableException, DataParserException, HttpException {
		// Bookmarks are read through the portal apps provider, which stores them through
		// storeBookmarks below.
		return portalAppsProvider.getBookmarkApps(excuteType);
	}

	/**
	 * Takes already-built content text and stores it without parsing.
	 */
	public void storeBookmarks(String content) throws IOException {
		portalAppsProvider.storeBookmarks(content);
	}

	/**
	 * page and size are strings passed to the service; no cache is used.
	 */
	public List<MyCommentBvo> getMyComments(String page, String size) throws HttpException, DataParserException {
		return zhiyueService.getMyComments(page, size);
	}

	public CommentMessageListBvo getComment2Me(ExcuteType excuteType, String next, int size, String userId)
			throws HttpException, DataParserException, NetworkUnusableException, IOException {
		// next, size and userId select and key the page, as in getMessage2Me.
		return personalMessagesProvider.getComments2Me(excuteType, next, size, userId);
	}

	public Message2MeListBvo getMessage2Me(ExcuteType excuteType, String next, int size, String userId)
			throws HttpException, DataParserException, NetworkUnusableException, IOException {
		return personalMessagesProvider.getMessages2Me(excuteType, next, size, userId);
	}

	public ResultMessage userUpdate(String name, String avatar)
			throws HttpException, DataParserException, NetworkUnusableException, IOException, JsonFormaterException {
		// The name and avatar are sent to the server first; local data changes only after the
		// server's answer.
		ResultMessage result = zhiyueService.userUpdate(name, avatar);
		// A result value of 0 is the only case that updates the stored user.
		if (result.getResult() == 0) {
			// Reads the stored user with ExcuteType.LOCAL so the update patches cached data
			// instead of fetching it again.
			VoUserMe me = userInfoProvider.getUserMe(ExcuteType.LOCAL);
			if (me != null) {
				me.setName(name);
				me.setAvatar(avatar);
				// Stores the patched object, so later getUserMe reads see the new name and avatar;
				// with no stored user nothing is written.
				userInfoProvider.storeUserInfo(me);
			}
		}
		return result;
	}

}
