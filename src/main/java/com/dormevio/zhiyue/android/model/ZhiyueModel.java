/*
 * Wraps a single ZhiyueApi and a set of managers built on it, and gives the UI one object for app,
 * user, article, draft, contribution and message calls, most of which pass straight through to the
 * API or a manager. Login, logout and appStartup responses go through preProcessAppStartup, which
 * seeds the managers and replaces the cached app version, build parameters, resources and counts.
 * buildParam and appResource are each guarded by their own read/write lock: getters read under the
 * read lock and loaders or replacements hold the write lock. appShareText and appVersion are
 * cached in plain fields that the startup and query methods fill.
 */
package com.dormevio.zhiyue.android.model;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.AppVersion;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.model.meta.LikeResult;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.api.model.meta.VoCss;
import com.dormevio.zhiyue.android.api.model.meta.VoSearchResult;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFeeds;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.model.exception.GetAppClipsFailedException;
import com.dormevio.zhiyue.android.model.manager.AppClipManager;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.manager.ArticleManager;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.manager.ClipManager;
import com.dormevio.zhiyue.android.model.manager.ContribManagers;
import com.dormevio.zhiyue.android.model.manager.CoverManager;
import com.dormevio.zhiyue.android.model.manager.MyLikedManager;
import com.dormevio.zhiyue.android.model.manager.PortalAppsManager;
import com.dormevio.zhiyue.android.model.manager.UserFeedManager;
import com.dormevio.zhiyue.android.model.manager.UserManager;
import com.dormevio.zhiyue.android.model.meta.app.AppShareText;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessageListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.Message2MeListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.MessageCount;
import com.dormevio.zhiyue.android.model.meta.personal.MyCommentBvo;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.LocationDetecter;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class ZhiyueModel {

	/**
	 * Default app id for the one-argument loadBuildParam and for getLocalBuildParam; the
	 * two-argument overload can target another app.
	 */
	final String appId;
	/**
	 * Shared by every manager built in the constructor, so all of them talk to the same API
	 * instance and its settings.
	 */
	final ZhiyueApi api;

	/**
	 * Managers are created once in the constructor and never replaced; the getters below hand out
	 * these same instances.
	 */
	final ArticleManager articleManager;
	final ClipManager clipManager;
	final CoverManager coverManager;
	final UserFeedManager userFeedManager;
	final MyLikedManager myLikedManager;
	final AppClipManager appClipManager;
	final UserManager userManager;
	final ContribManagers contribManagers;
	final ChattingMessageManager chattingMessageManager;
	final PortalAppsManager portalAppsManager;
	final AppCountsManager appCountsManager;
	final LocationDetecter locationDetector;

	/**
	 * Filled from each startup response; while non-null, appVerion returns it without a network
	 * call.
	 */
	AppVersion appVersion;
	/**
	 * Read and written only under rwBuildParamLocker; stays null until a startup response or a
	 * build parameter load supplies one.
	 */
	BuildParam buildParam;
	/**
	 * Read and written only under rwAppResLocker; it is replaced from startup responses.
	 */
	AppResource appResource;

	/**
	 * Cached by queryAppShareText after the first non-null fetch and then returned without further
	 * API calls.
	 */
	AppShareText appShareText;

	static final String TAG = "ZhiyueModel";

	SystemManagers systemManagers;

	/**
	 * Two separate locks, so readers of appResource do not wait on buildParam writes. Where both
	 * are held at once (getLocalBuildParam and the two-argument loadBuildParam), the buildParam
	 * lock is taken first; keep that order when adding code.
	 */
	ReentrantReadWriteLock rwAppResLocker = new ReentrantReadWriteLock();
	ReentrantReadWriteLock rwBuildParamLocker = new ReentrantReadWriteLock();

	public ZhiyueModel(String app, String device, String version,
			boolean isVip, SystemManagers systemManagers,
			UserSettings userSettings, HtmlParserImpl htmlParserImpl,
			boolean needSummary, String secret) {
		this.appId = app;
		// Must be set before any getMaxWidthPixels call below, because that method reads
		// systemManagers.
		this.systemManagers = systemManagers;
		api = new ZhiyueApi(app, device, version, isVip, systemManagers,
				userSettings, secret);

		articleManager = new ArticleManager(api);
		// One abstract transform, sized from htmlParserImpl.getSize(), is shared by the clip, user
		// feed and liked-article managers.
		ArticleAbstractTransform articleAbstract = new ArticleAbstractTransform(
				htmlParserImpl.getSize(), htmlParserImpl);
		// Managers receive the screen width as an int at construction, so they keep that width
		// even if the display metrics change later.
		clipManager = new ClipManager(api, articleManager, articleAbstract,
				htmlParserImpl, getMaxWidthPixels());
		coverManager = new CoverManager(api);
		userFeedManager = new UserFeedManager(api, clipManager,
				articleManager, articleAbstract, htmlParserImpl,
				getMaxWidthPixels(), needSummary);
		myLikedManager = new MyLikedManager(api, clipManager, articleManager,
				articleAbstract, htmlParserImpl, getMaxWidthPixels(),
				needSummary);
		appClipManager = new AppClipManager(api);
		userManager = new UserManager(api, appClipManager);
		contribManagers = new ContribManagers(api, getMaxWidthPixels());
		// The chat manager gets absolute paths of the app's audio and image directories from
		// systemManagers.
		chattingMessageManager = new ChattingMessageManager(api,
				systemManagers.getAppAudioDir().getAbsolutePath(),
				systemManagers.getAppImageDir().getAbsolutePath());
		portalAppsManager = new PortalAppsManager(api);
		appCountsManager = new AppCountsManager(api, userSettings);

		locationDetector = new LocationDetecter(
				systemManagers.getLocationManager(),
				systemManagers.getContext());

		// Explicitly null, so appVerion asks the API until a startup, login or logout response
		// provides a version.
		appVersion = null;
	}

	public AppCountsManager getAppCountsManager() {
		return appCountsManager;
	}

	public void log(LoggerProvider.Type type, LoggerProvider.Action action,
			String id, LoggerProvider.Target target,
			LoggerProvider.Result result) {
		api.log(type, action, id, target, result);
	}

	public void closeLogger() {
		api.closeLogger();
	}

	public void stopBackgroundPost() {
		api.stopBackgroundPost();
	}

	public boolean tryPost() throws FileNotFoundException, HttpException,
			DataParserException {
		return api.tryPost();
	}

	/***************************************************************************
	 * App 级别相关功能
	 ***************************************************************************/

	public synchronized AppShareText queryAppShareText(
			ContentProviderTemplateMethod.ExcuteType type)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// Synchronized, so a second caller waits for the first fetch and then receives the cached
		// value instead of fetching again.
		if (appShareText != null) {
			return appShareText;
		}

		AppShareText as = api.getAppShareText(type);
		// A null result does not overwrite the cache. If no fetch has ever succeeded, null is
		// returned and the next call tries again.
		if (as != null) {
			appShareText = as;
		}

		return appShareText;
	}

	/**
	 * Never fetches and is not synchronized; it returns null until queryAppShareText has
	 * succeeded.
	 */
	public AppShareText getAppShareText() {
		return appShareText;
	}

	public void resetUserAgent(String userAgent) {
		api.resetUserAgent(userAgent);
	}

	public PortalAppsManager getPortalAppsManager() {
		return portalAppsManager;
	}

	/**
	 * 获得管理聊天消息的Manager ui进行相关操作 通过本类调用这个manager
	 */
	public ChattingMessageManager getChattingMessageManager() {
		return chattingMessageManager;
	}

	/**
	 * Reads the current display width in pixels on every call.
	 */
	public int getMaxWidthPixels() {
		return systemManagers.getDisplayMetrics().widthPixels;
	}

	public void setIsVip(boolean isVip) {
		api.setIsVip(isVip);

	}

	public boolean isVipExpired() {
		return api.isVipExpired();
	}

	public AppStartup login(String username, String psw, String pArg,
			boolean navi) throws HttpException, DataParserException {
		// After a successful login, the startup payload seeds the user, clips, feed, contributions
		// and cached parameters.
		AppStartup startup = api.login(username, psw, pArg);
		preProcessAppStartup(startup, true, navi);
		return startup;
	}

	/**
	 * 获取发给我的消息
	 */
	public Message2MeListBvo getMessage2Me(
			ContentProviderTemplateMethod.ExcuteType excuteType, String next,
			int size, String userId) throws HttpException,
			DataParserException, NetworkUnusableException, IOException {
		return api.getMessage2Me(excuteType, next, size, userId);
	}

	public CommentMessageListBvo getComment2Me(
			ContentProviderTemplateMethod.ExcuteType excuteType, String next,
			int size, String userId) throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		return api.getComment2Me(excuteType, next, size, userId);
	}

	public List<MyCommentBvo> getMyComments(String page, String size)
			throws HttpException, DataParserException {
		return api.getMyComments(page, size);
	}

	public MessageCount getMessageCount() throws HttpException,
			DataParserException {
		return api.getMessageCount();
	}

	public AppStartup logout(String pArg, boolean navi)
			throws HttpException, DataParserException {
		// Logout returns a fresh startup payload that is processed the same way as a login,
		// replacing the stored user and clips.
		AppStartup startup = api.logout(pArg);
		preProcessAppStartup(startup, true, navi);
		return startup;
	}

	/**
	 * Does nothing for a null startup. The forceSet flag is not read here. The navi flag is passed
	 * into every ClipMetaList built from the payload.
	 */
	private void preProcessAppStartup(AppStartup startup, boolean forceSet,
			boolean navi) {
		if (startup != null) {
			// Replaced even when the payload has no version; a null here sends later appVerion
			// calls back to the API.
			appVersion = startup.getVersion();

			// 预先设置 AppClip
			List<ClipMeta> clips = startup.getColumns();
			if (clips != null) {
				ClipMetaList appClips = new ClipMetaList(clips, navi);
				// The startup column list is stored first. If the payload also carries user
				// navigation, setAppClips below receives that list as well.
				appClipManager.setStartupAppClips(appClips);
				Log.d(TAG, "setStartupAppClips size = " + appClips.size());
			}

			// 预先设置 User
			VoUserMe userMe = startup.getUser();
			if (userMe != null) {
				// Any user in the payload replaces the stored user, for example the user returned
				// by login or by logout.
				userManager.setUser(new User(userMe));

				// 设置用户导航
				if (userMe.getNavi() != null) {
					ClipMetaList clipList = new ClipMetaList(userMe.getNavi(),
							navi);
					appClipManager.setAppClips(clipList);
				}
			}

			// 预先设置 UserFeed
			VoUserFeeds feeds = startup.getFeed();
			// An absent or empty feed is skipped, and ifNullThenSetUserFeed is the call made, so
			// an empty item list never reaches the feed manager.
			if (feeds != null && feeds.getItems() != null
					&& feeds.getItems().size() > 0) {
				userFeedManager.ifNullThenSetUserFeed(feeds);
			}

			// 预先设置 Contrib
			ContribWithUserBvo contribVo = startup.getContrib();
			if (contribVo != null) {
				Log.d(TAG, "get contrib in appStartup");
				// Contributions are wrapped with the current screen width and offered to the ALL
				// type through ifNullThenSet.
				ContribList contrib = new ContribList(contribVo,
						getMaxWidthPixels());
				contribManagers.ifNullThenSet(
						ContribProvider.ContribType.ALL, contrib);
			}

			// 设置 BuildParam
			rwBuildParamLocker.writeLock().lock();
			// Unlike loadBuildParam, a null from the payload replaces the stored value here.
			buildParam = startup.getBuildParam();
			rwBuildParamLocker.writeLock().unlock();

			// 设置 AppResource
			rwAppResLocker.writeLock().lock();
			// The resources from the payload replace the stored value under the write lock, even
			// when null.
			appResource = startup.getResources();
			rwAppResLocker.writeLock().unlock();

			// 保存AppCounts
			AppCounts appCounts = startup.getCounts();
			// Counts are only forwarded when present, so a payload without counts leaves the
			// counts manager untouched.
			if (appCounts != null) {
				appCountsManager.setNewAppCounts(appCounts);
			}

		}
	}

	public AppResource loadAppResource(
			ContentProviderTemplateMethod.ExcuteType type, String appId)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		try {
			// The write lock is held for the whole API call, so getAppResource readers block until
			// it returns. The method returns the API result to the caller.
			rwAppResLocker.writeLock().lock();
			return api.appResource(type, appId);
		} finally {
			rwAppResLocker.writeLock().unlock();
		}
	}

	public AppResource getAppResource() {
		try {
			rwAppResLocker.readLock().lock();
			// May be null before any startup response has been processed.
			return appResource;
		} finally {
			rwAppResLocker.readLock().unlock();
		}

	}

	/**
	 * 先尝试加载 AppResource，再按指定方式加载 BuildParam，取到时更新本地保存的值
	 */
	public BuildParam loadBuildParam(
			ContentProviderTemplateMethod.ExcuteType type)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		try {
			try {
				// Failures while loading resources are swallowed, so build parameters still load
				// even if the resource request throws.
				loadAppResource(type, appId);
			} catch (Exception e) {
			}

			// Taken only after the resource load has finished, so this overload never holds both
			// locks at once.
			rwBuildParamLocker.writeLock().lock();

			BuildParam param = api.buildParam(type, appId);
			// A null result keeps the previous value. For example, if X is stored and the API
			// returns null, X is returned.
			if (param != null) {
				buildParam = param;
			}

			return buildParam;
		} finally {
			rwBuildParamLocker.writeLock().unlock();
		}
	}

	public BuildParam loadBuildParam(
			ContentProviderTemplateMethod.ExcuteType type, String appId)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		try {
			// Holds the buildParam write lock across both the resource load and the build
			// parameter call. The result goes back to the caller without being stored in
			// buildParam.
			rwBuildParamLocker.writeLock().lock();

			try {
				loadAppResource(type, appId);
			} catch (Exception e) {
			}

			return api.buildParam(type, appId);
		} finally {
			rwBuildParamLocker.writeLock().unlock();
		}
	}

	/**
	 * 获取本地存储的 BuildParam 对象
	 */
	public BuildParam getLocalBuildParam() throws DataParserException,
			NetworkUnusableException, IOException, HttpException {
		try {
			rwBuildParamLocker.writeLock().lock();

			// 尚无 BuildParam 时从本地读取
			if (buildParam == null) {
				BuildParam param = api.buildParam(
						ContentProviderTemplateMethod.ExcuteType.LOCAL, appId);
				if (param != null) {
					buildParam = param;
				}
			}

			// 本地获取 AppResource
			AppResource rs = getAppResource();
			// The local resource load runs only when a resource value is already stored.
			if (rs != null) {
				loadAppResource(ContentProviderTemplateMethod.ExcuteType.LOCAL,
						appId);
			}

			// Still null if nothing was stored and the local read also gave null.
			return buildParam;
		} finally {
			rwBuildParamLocker.writeLock().unlock();
		}
	}

	/**
	 * 获得 BuildParam
	 */
	public BuildParam getBuildParam() {
		try {
			rwBuildParamLocker.readLock().lock();
			// Read lock only: concurrent readers proceed together, but they wait while a load
			// holds the write lock.
			return buildParam;
		} finally {
			rwBuildParamLocker.readLock().unlock();
		}
	}

	public AppStartup appStartup(String pArg, boolean navi)
			throws HttpException, DataParserException {
		AppStartup startup = api.appStartup(pArg);
		// Same processing as login and logout, except that forceSet is false.
		preProcessAppStartup(startup, false, navi);
		return startup;
	}

	public AppVersion appVerion() throws HttpException, DataParserException {
		// The cached startup version wins. Otherwise the API is asked and its answer is returned
		// but not cached.
		if (appVersion != null) {
			return appVersion;
		}
		return api.appVerion();
	}

	public boolean getStream(String url, OutputStream os) throws HttpException {
		return api.getStream(url, os);
	}

	public File getAudio(String audioId) throws HttpException {
		return api.getAudio(audioId);
	}

	/**
	 * @param filename
	 *            录音文件
	 * @param articleId
	 *            文章id
	 * @param commentId
	 *            评论id
	 */
	public ArticleComment uploadAudio(String filename, String type,
			String lenSecond, String articleId, String commentId, String text)
			throws HttpException, DataParserException {
		return api.uploadAudio(filename, type, lenSecond, articleId, commentId,
				text);
	}

	public ActionMessage uploadImage(String filename, int degrees)
			throws HttpException, DataParserException {
		return api.uploadImage(filename, degrees);
	}

	public ActionMessage postContribute(String text, String imgId,
			String targets) throws HttpException, DataParserException {
		// The contribution is sent with the location from locationDetector.detect(false),
		// alongside the text, image id and targets.
		return api.postContribute(text, imgId, locationDetector.detect(false), targets);
	}

	public boolean feedback(String content) throws HttpException,
			DataParserException {
		return api.feedback(content);
	}

	public ActionMessage shareArticle(String articleId, String target,
			String text, String imageId) throws HttpException,
			DataParserException {
		// The raw API result is wrapped in a new ActionMessage; shareApp below does the same.
		return new ActionMessage(api.shareArticle(articleId, target, text,
				imageId));
	}

	public ActionMessage shareApp(String text, String targets)
			throws HttpException, DataParserException {
		return new ActionMessage(api.shareApp(text, targets));
	}

	/**
	 * 解绑定
	 * 
	 * @param refreshUser
	 *            解绑定后是否从远程重新获取用户信息
	 */
	public boolean unbind(String target, boolean refreshUser, boolean navi)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// 解绑定
		boolean success = api.unbind(target);
		// 解绑定后再次获取userMe
		if (refreshUser) {
			// always from remote
			userManager.queryUser(
					ContentProviderTemplateMethod.ExcuteType.REMOTE, navi);
		}
		// When refreshUser is set, the user is re-queried from REMOTE after unbinding; an
		// exception from that query propagates and the unbind result is not returned.
		return success;
	}

	/**
	 * 获取本地 Vendors 对象
	 */
	public Vendors getVendors() {
		return userManager.getVendors();

	}

	public User getUser() {
		return userManager.getUser();
	}

	/**
	 * 判断用户是否已经通过识约系统进行了注册
	 * 
	 * @return true - 未注册(游客)<br>
	 *         false - 已注册<br>
	 */
	public boolean isUserAnonymous() {
		User user = getUser();
		// Counts as anonymous when no user has been loaded yet, not only when the stored user says
		// so.
		return user == null || user.isAnonymous();
	}

	public User queryUser(ContentProviderTemplateMethod.ExcuteType type,
			boolean navi) throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		return userManager.queryUser(type, navi);
	}

	public ActionMessage commentArticle(String articleId, String commentId,
			String text, boolean share) throws HttpException,
			DataParserException {
		return api.commentArticle(articleId, commentId, text, share);
	}

	private String getUserId() {
		User user = getUser();
		// Null when no user is loaded; it is passed as is to the liked-article manager.
		return user != null ? user.getId() : null;
	}

	public int likeArticle(Article article, boolean share)
			throws DataParserException, HttpException {
		// like article in server
		LikeResult likeResult = api.likeArticle(article.getId(), share);
		// A code of 0 means success. Any other code is returned without changing the article or
		// the liked list.
		int code = likeResult.getCode();
		if (code == 0) {
			// The liked state uses 1 for liked, -1 for disliked and 0 for reset, as set by the
			// three methods here.
			ArticleManager.setUserLikedOnly(article, 1);

			// The article is added to the local liked list only when both its content and item id
			// are present.
			if (article.getContent() != null && article.getItemId() != null) {
				try {
					myLikedManager.likeArticle(getUserId(), article);
				} catch (NetworkUnusableException e) {
					// Network and IO failures of the local liked list are only logged, so the
					// caller still gets code 0 from the server.
					Log.d("ZhiyueModle",
							"NetworkUnusableException - " + e.getMessage());
				} catch (IOException e) {
					Log.d("ZhiyueModle", "IOException - " + e.getMessage());
				}
			}
		}

		return code;
	}

	public int dislikeArticle(Article article) throws HttpException,
			DataParserException {
		LikeResult likeResult = api.dislikeArticle(article.getId());
		//取消喜欢。
		int code = likeResult.getCode();
		if (code == 0) {
			// On success the article is marked -1 and its id is removed from the liked list.
			ArticleManager.setUserLikedOnly(article, -1);
			myLikedManager.cancelLikeArticle(article.getId());
		}
		
		return code;
	}

	public int resetArticle(Article article) throws DataParserException,
			HttpException {
		//重置。
		LikeResult likeResult = api.resetArticle(article.getId());
		int code = likeResult.getCode();
		if (code == 0) {
			// On success the article is marked 0 and, as with dislike, its id is removed from the
			// liked list.
			ArticleManager.setUserLikedOnly(article, 0);
			myLikedManager.cancelLikeArticle(article.getId());
		}
		
		return code;
	}

	public ClipManager getClipManager() {
		return clipManager;
	}

	public CoverManager getCoverManager() {
		return coverManager;
	}

	public UserFeedManager getUserFeedManager() {
		return userFeedManager;
	}

	public MyLikedManager getMyLikedManager() {
		return myLikedManager;
	}

	public ContribManagers getContribManagers() {
		return contribManagers;
	}

	public VoCss getCss() throws HttpException, DataParserException {
		return api.getCss();
	}

	public String getCssFileName() {
		return api.getCssFileName();
	}

	public File getCssFile() throws HttpException, IOException {
		return api.getCssFile();
	}

	public void genLocalCssFile() throws IOException {
		api.genLocalCssFile();
	}

	public ClipMetaList queryAppClips(
			ContentProviderTemplateMethod.ExcuteType type, boolean navi)
			throws GetAppClipsFailedException, HttpException,
			DataParserException, NetworkUnusableException, IOException {
		return appClipManager.queryAppClips(type, navi);
	}

	/**
	 * Forwards to the clip manager and returns its boolean result unchanged.
	 */
	public boolean setComplierAppClips(ClipMetaList appClips) {
		return appClipManager.setComplierAppClips(appClips);
	}

	public ClipMetaList getAppClips() {
		return appClipManager.getAppClips();
	}

	public boolean checkAndUpdateAppClips(boolean navi) {
		return appClipManager.checkAndUpdateAppClips(navi);
	}

	public List<PushVO> getPush() throws HttpException, DataParserException {
		return api.getPush();
	}

	public String getArticleDetailJSONFromId(String articleId)
			throws HttpException, DataParserException {
		return api.getArticleDetailJSONFromId(articleId);
	}

	/**
	 * 对评论操作
	 */
	public ActionMessage infoComment(String commentId, int type)
			throws HttpException, DataParserException {
		return api.infoComment(commentId, type);
	}

	public boolean viewArticle(String type, String source, String articleId)
			throws HttpException, DataParserException {
		return api.viewArticle(type, source, articleId);
	}

	public VoSearchResult searchMoreArticles(String keyword, String offset)
			throws HttpException, DataParserException {

		return api.searchMoreArticles(keyword, offset);
	}

	/**
	 * 
	 * 从本地获取对应类型的草稿
	 * 
	 * @param type
	 *            草稿的类型
	 * @return 当前读取的草稿集合，读取出错时返回空集合
	 */
	public List<Draft> getDraftHistory(DraftType type) {
		List<Draft> drafts;
		try {
			// Any IOException yields a new empty list, so callers never receive null from this
			// path.
			drafts = api.getDraftHistory(type);
		} catch (IOException e) {
			drafts = new ArrayList<Draft>();
		}

		return drafts;
	}

	/**
	 * 本地存储相应的草稿的 list 信息
	 * @return 是否存储成功
	 */
	public boolean storeDraft(List<Draft> uploads, DraftType type) {
		try {
			// Returns true only if the API call completes without an IOException; IO errors are
			// reported as false.
			api.storeDraft(uploads, type);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 确认投稿
	 */
	public ActionMessage confirmContrib(String contribId, String clipId,
			String title, String text, String note) throws HttpException,
			DataParserException {
		return api.confirmContrib(contribId, clipId, title, text, note);
	}

	public ActionMessage destoryContrib(String contribId) throws HttpException,
			DataParserException {
		return api.destoryContrib(contribId);
	}

	/**
	 * 用户发表文章
	 */
	public ActionMessage postArticle(String text, String imageId,
			String clipId, String title, String note, String loc)
			throws HttpException, DataParserException {
		return api.postArticle(text, imageId, clipId, title, note, loc);
	}

	public ResultMessage updateUserName(String name) throws HttpException,
			DataParserException, NetworkUnusableException, IOException,
			JsonFormaterException {
		// Passes null for the avatar, which userUpdate skips when updating the local user.
		return userUpdate(name, null);
	}

	public ResultMessage updateUserAvatar(String avatar) throws HttpException,
			DataParserException, NetworkUnusableException, IOException,
			JsonFormaterException {
		// Passes null for the name, so only the avatar is changed locally.
		return userUpdate(null, avatar);
	}

	public ResultMessage userUpdate(String name, String avatar)
			throws HttpException, DataParserException,
			NetworkUnusableException, IOException, JsonFormaterException {
		// 更新 Name 和 Avatar
		ResultMessage message = api.userUpdate(name, avatar);

		// The local user is updated only when the message is non-null with result 0. A loaded user
		// is required, since getUser() is dereferenced.
		if (message != null && message.getResult() == 0) {
			// Blank or null fields are skipped, so updating only the avatar never clears the
			// stored name.
			if (StringUtils.isNotBlank(name)) {
				getUser().setName(name);
			}

			if (StringUtils.isNotBlank(avatar)) {
				getUser().setAvatar(avatar);
			}
		}

		return message;
	}
}
