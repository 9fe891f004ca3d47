/*
 * Holds the client's server addresses and builds the ones that need parameters. Fixed endpoints
 * are string constants made by appending a path to one of a few prefixes. Those prefixes are
 * domain, baseUrl (domain plus "api/") and a separate image host. Most endpoint strings also get a
 * matching Url wrapper constant, created once when the class loads and shared by all callers. The
 * gen methods put ids, sizes or tokens onto the same prefixes, either as query strings or as path
 * segments. getUri works the other way and pulls the path back out of a full address.
 */
package com.dormevio.zhiyue.android.api.io.net;

import com.dormevio.zhiyue.android.utils.StringUtils;

/**
 * 接口集合
 */
public class ZhiyueUrl {

	/** 域名 */
	public static final String domain = "http://app-server.example/";

	/**
	 * Sits directly under domain, not under baseUrl, so login links do not get the "api/" segment.
	 * getSnsLoginUrl adds the target and the query parameters to this prefix.
	 */
	public static final String snsLoginBaseUrl = domain + "auth/connect/";

	/** Base URL */
	public static final String baseUrl = domain + "api/";

	/** Base Img URL */
	public static final String baseImgUrl = "http://img-server.example/img/";

	/** Base Audio URL */
	public static final String baseAudioUrl = baseUrl + "audio";

	/** Base Push URL */
	public static final String basePushUrl = baseUrl + "push";

	/** 查看图片 */
	public static final String viewImage = domain + "viewImg/";

	/** 扩展用URL */
	public static final String extUrl = domain + "ext/";

	/** 登录检查(如果未登录则返回登录框) */
	public static final String loginCheckDomainUrl = domain + "login/check";

	/** 登录注销 */
	public static final String loginLogoutDomainUrl = domain + "login/logout";

	/** 频道 */
	public static final String channelsDomainUrl = baseUrl + "channels";
	/** 我的频道 */
	public static final String channelsMyDomainUrl = baseUrl + "channels/my";
	/** 保存我的频道 */
	public static final String channelsSaveDomainUrl = baseUrl
			+ "channels/save";
	/** 获取频道文章列表 */
	public static final String channelArticlesDomainUrl = baseUrl
			+ "channel/articles";
	/** 摇一摇头条文章列表 */
	public static final String headlineArticlesDomainUrl = baseUrl
			+ "channel/headlines";
	/** 摇一摇 */
	public static final String shakeTopicDomainUrl = baseUrl
			+ "topic/shake";

	/** 喜欢频道 */
	public static final String likeTopicDomainUrl = baseUrl
			+ "user/feedback";

	/** 专题 */
	public static final String topicDomainUrl = baseUrl + "topic";
	/** 专题的文章列表 */
	public static final String topicArticlesDomainUrl = baseUrl
			+ "topic/articles";
	/** 专题流 */
	public static final String topicImagesDomainUrl = baseUrl + "topic/images";
	/** 媒体 */
	public static final String sourceDomainUrl = baseUrl + "source";
	/** 媒体文章列表 */
	public static final String sourceArticlesDomainUrl = baseUrl
			+ "source/articles";
	/** 文章 */
	public static final String articleDomainUrl = baseUrl + "article/body";
	/** 分享app */
	public static final String shareAppDomainUrl = baseUrl + "share/app";
	/** 取得文章可分享文字 */
	public static final String shareAppTextDomainUrl = baseUrl
			+ "share/appText";
	/** 相关文章 */
	public static final String articleRelatedDomainUrl = baseUrl
			+ "article/related";
	/** 文章喜欢 */
	public static final String articleLikeDomainUrl = baseUrl
			+ "article/like";
	/** 是否喜欢 */
	public static final String articleLikedDomainUrl = baseUrl
			+ "article/liked";
	/** 评论列表 */
	public static final String articleCommentsDomainUrl = baseUrl
			+ "article/comments";
	/** 提交评论 */
	public static final String articleCommentDomainUrl = baseUrl
			+ "article/comment";
	/** 我收藏的频道 */
	public static final String favoritesDomainUrl = baseUrl + "favorites";
	/** 收藏频道 */
	public static final String favoriteTopicDomainUrl = baseUrl
			+ "favorite/topic";
	/** 删除收藏频道 */
	public static final String favoriteRemoveTopicDomainUrl = baseUrl
			+ "favorite/remove/topic";
	/** 收藏媒体用户收藏状态 */
	public static final String favoriteStatusDomainUrl = baseUrl
			+ "favorite/status";
	/** 收藏媒体 */
	public static final String favoriteSourceDomainUrl = baseUrl
			+ "favorite/source";
	/** 删除收藏媒体 */
	public static final String favoriteRemoveSourceDomainUrl = baseUrl
			+ "favorite/remove/source";
	/** 搜索 */
	public static final String searchDomainUrl = baseUrl + "search/article";
	/** 分享内容 */
	public static final String shareTextDomainUrl = baseUrl + "share/text";
	/** 分享文章 */
	public static final String shareArticleDomainUrl = baseUrl
			+ "share/article";
	/** 取得验证码 */
	public static final String shareAuthInfoDomainUrl = baseUrl
			+ "share/authInfo";
	/** 离线频道 */
	public static final String offlineDomainUrl = baseUrl + "offline";
	/** 离线文章列表 */
	public static final String offlineArticlesDomainUrl = baseUrl
			+ "offline/articles";
	/** 离线文章详细 */
	public static final String offlineArticlesBodyDomainUrl = baseUrl
			+ "offline/body";
	/** 离线文章上报 */
	public static final String offlineClickDomainUrl = baseUrl
			+ "offline/click";
	/** 发现 */
	public static final String discoverDomainUrl = baseUrl + "discover";
	/** 热门发现 */
	public static final String discoverHotDomainUrl = baseUrl
			+ "discover/hot";
	/** 最新发现 */
	public static final String discoverRecentDomainUrl = baseUrl
			+ "discover/recent";
	/** 猜你喜欢 */
	public static final String discoverSubDomainUrl = baseUrl
			+ "discover/sub";
	/** 取得推荐媒体列表 */
	public static final String userFeaturedDomainUrl = baseUrl + "user/featured";
	/** 反馈建议 */
	public static final String feedbackDomainUrl = baseUrl + "feedback";
	/** 获取各个频道的未读数目 */
	public static final String countsDomainUrl = baseUrl + "counts";
	/** 取得Css */
	public static final String cssDomainUrl = baseUrl + "css";
	/** 取消手机和邮箱的绑定 */
	public static final String unbindDomainUrl = baseUrl + "unbind";
	/** 取得第三方媒体一览 */
	public static final String vendorsDomainUrl = baseUrl + "vendors";
	/** 取得App信息 */
	public static final String appDomainUrl = baseUrl + "app";
	/** App信息 */
	public static final String appInfoDomainUrl = baseUrl + "app/info";
	/** 最新版本app */
	public static final String versionDomainUrl = baseUrl + "version";
	/** app激活 */
	public static final String activeDomainUrl = baseUrl + "active";
	/** 获取喜欢媒体列表 */
	public static final String myLikeDomainUrl = baseUrl + "my/liked";

	/** 获取喜欢文章列表 */
	public static final String myLikedDomainUrl = baseUrl + "my/liked";

	/** 我的文章列表 */
	public static final String myArticlesDomainUrl = baseUrl + "my/articles";

	/** 各频道文章未读数量 */
	public static final String articlesCountsDomainUrl = baseUrl
			+ "counts/article";

	/** 频道封面 */
	public static final String coverDomainUrl = baseUrl + "cover";

	/** 频道封面历史 */
	public static final String coverHistoryDomainUrl = baseUrl + "cover/history";

	/** 文集item列表 */
	public static final String clipItemsDomainUrl = baseUrl + "clip/items";

	/** 用户消息 */
	public static final String userFeedDomainUrl = baseUrl + "user/feeds";

	/** 获取文集列表 */
	public static final String appClipsDomainUrl = baseUrl + "app/clips";

	/** 分栏 */
	public static final String appColumnsDomainUrl = baseUrl + "app/columns";

	/** 分栏 */
	public static final String appColumns2DomainUrl = baseUrl + "app/navi";

	/** 投稿列表 */
	public static final String contribListDomainUrl = baseUrl + "contrib/list";

	/** 我的投稿 */
	public static final String myContribDomainUrl = baseUrl + "contrib/my";

	/** 名人投稿 */
	public static final String contribBymeDomainUrl = baseUrl + "contrib/byme";

	/** 信息变更 */
	public static final String contribChangedDomainUrl = baseUrl + "contrib/changed";

	/** 投稿 */
	public static final String contribPostDomainUrl = baseUrl + "contrib/post";

	/** 收到喜欢 */
	public static final String myContribLikedDomainUrl = baseUrl + "contrib/liked";

	/** 热门收藏列表 */
	public static final String userLikedDomainUrl = baseUrl + "user/liked";

	/** 上传图片 */
	public static final String uploadImageDomainUrl = baseUrl + "upload/image";

	/** 上传音频 */
	public static final String uploadAudioDomainUrl = baseUrl + "audio/upload";

	/** 投稿重新发布（删除） */
	public static final String articleResetDomainUrl = baseUrl + "article/reset";

	/** 取得当前用户信息 */
	public static final String userMeDomainUrl = baseUrl + "user/me";

	/** 用户登录后文章通知 */
	public static final String viewArticleDomainUrl = baseUrl + "article/view";

	/** 启动相关 */
	public static final String appStartupDomainUrl = baseUrl + "app/startup";

	/** 文集图片列表 */
	public static final String clipImagesDomainUrl = baseUrl + "clip/images";

	/** 媒体列表 */
	public static final String mpListDomainUrl = baseUrl + "mp/list";

	/** 最新媒体信息 */
	public static final String mpLastDomainUrl = baseUrl + "mp/last";

	/** 媒体文章列表 */
	public static final String mpTextDomainUrl = baseUrl + "mp/text";

	/** 媒体图文列表 */
	public static final String mpImageDomainUrl = baseUrl + "mp/image";

	/** 媒体声音列表 */
	public static final String mpAudioDomainUrl = baseUrl + "mp/audio";

	/** 确认投稿 */
	public static final String confirmContribDomainUrl = baseUrl + "contrib/confirm";

	/** 整文投稿 */
	public static final String postArticleDomainUrl = baseUrl + "clip/post";

	/** 删除投稿 */
	public static final String destoryContribDomainUrl = baseUrl
			+ "contrib/destroy";

	/** 门户页面 */
	public static final String portalAppsDomainUrl = baseUrl + "portal/apps";

	/** 应用内搜索 */
	public static final String appSearchDomainUrl = baseUrl + "app/search";

	/** 评论我的文章列表 */
	public static final String comments2meDomainUrl = baseUrl
			+ "user/commentsToMe";

	/** 个人动态列表 */
	public static final String messages2meDomainUrl = baseUrl
			+ "user/messagesToMe";

	/** 消息数量 */
	public static final String messagesCountDomainUrl = baseUrl + "user/counts";

	/** 个人评论列表 */
	public static final String myCommentsDomainUrl = baseUrl + "user/comments";

	/** 用户信息更新 */
	public static final String userUpdateDomainUrl = baseUrl + "user/update";

	/** 日志 */
	public static final String logDomainUrl = baseUrl + "log";

	/** 应用资源 */
	public static final String appResDomainUrl = baseUrl + "app/res";

	/** 投稿活动 */
	public static final String contribActivityDomainUrl = baseUrl + "contrib/activity";

	/** 标记已读 */
	public static final String contribMarkReadDomainUrl = baseUrl + "contrib/markRead";

	/** 屏蔽 */
	public static final String contribBlockDomainUrl = baseUrl + "contrib/block";

	/** 标记已读 */
	public static final String contribListMarkReadDomainUrl = baseUrl + "contrib/markRead";

	/** 屏蔽列表 */
	public static final String contribListBlockDomainUrl = baseUrl + "contrib/listBlock";

	/** 取消屏蔽 */
	public static final String contribRemoveBlockDomainUrl = baseUrl + "contrib/removeBlock";

	/** 文章各种操作数量查询 */
	public static final String appCountsDomainUrl = baseUrl + "app/counts";

	/**
	 * Immutable holder for one address string. The constants below are single shared instances, so
	 * it is safe to hand the same Url to any caller.
	 */
	public static class Url {
		/**
		 * Package-private and final: it is set once in the constructor and read through getUrl.
		 * Code in the same package can also read it directly.
		 */
		final String url;

		/**
		 * Stores the string exactly as given. The constructor does not check or normalize it, so a
		 * null or malformed address is only noticed when it is used.
		 */
		public Url(String url) {
			// This is the only assignment, which is why the field can be final.
			this.url = url;
		}

		/**
		 * Returns the stored string unchanged. For the constants this is the matching DomainUrl
		 * value.
		 */
		public String getUrl() {
			// No copying or formatting is done here. The value is exactly what the constructor
			// received.
			return url;
		}
	}

	/** 频道 */
	public static final Url channelsUrl = new Url(channelsDomainUrl);
	/** 我的频道 */
	public static final Url channelsMyUrl = new Url(channelsMyDomainUrl);
	/** 保存我的频道 */
	public static final Url channelsSaveUrl = new Url(channelsSaveDomainUrl);
	/** 获取频道文章列表 */
	public static final Url channelArticlesUrl = new Url(
			channelArticlesDomainUrl);
	/** 摇一摇头条文章列表 */
	public static final Url headlineArticlesUrl = new Url(
			headlineArticlesDomainUrl);

	/** 摇一摇 */
	public static final Url shakeTopicUrl = new Url(
			shakeTopicDomainUrl);
	/** 喜欢频道 */
	public static final Url likeTopicUrl = new Url(
			likeTopicDomainUrl);

	/** 专题 */
	public static final Url topicUrl = new Url(topicDomainUrl);
	/** 专题的文章列表 */
	public static final Url topicArticlesUrl = new Url(
			topicArticlesDomainUrl);
	/** 专题流 */
	public static final Url topicImagesUrl = new Url(
			topicImagesDomainUrl);
	/** 媒体 */
	public static final Url sourceUrl = new Url(sourceDomainUrl);
	/** 媒体文章列表 */
	public static final Url sourceArticlesUrl = new Url(
			sourceArticlesDomainUrl);
	/** 文章 */
	public static final Url articleUrl = new Url(articleDomainUrl);
	/** 分享app */
	public static final Url shareAppUrl = new Url(shareAppDomainUrl);
	/** 相关文章 */
	public static final Url articleRelatedUrl = new Url(
			articleRelatedDomainUrl);
	/** 文章喜欢 */
	public static final Url articleLikeUrl = new Url(articleLikeDomainUrl);
	/** 是否喜欢 */
	public static final Url articleLikedUrl = new Url(
			articleLikedDomainUrl);
	/** 评论列表 */
	public static final Url articleCommentsUrl = new Url(
			articleCommentsDomainUrl);
	/** 提交评论 */
	public static final Url articleCommentUrl = new Url(
			articleCommentDomainUrl);
	/** 我收藏的频道 */
	public static final Url favoritesUrl = new Url(favoritesDomainUrl);
	/** 收藏频道 */
	public static final Url favoriteTopicUrl = new Url(
			favoriteTopicDomainUrl);
	/** 删除收藏频道 */
	public static final Url favoriteRemoveTopicUrl = new Url(
			favoriteRemoveTopicDomainUrl);
	/** 媒体收藏状态 */
	public static final Url favoriteStatusUrl = new Url(
			favoriteStatusDomainUrl);
	/** 收藏媒体 */
	public static final Url favoriteSourceUrl = new Url(
			favoriteSourceDomainUrl);
	/** 取消收藏媒体 */
	public static final Url favoriteRemoveSourceUrl = new Url(
			favoriteRemoveSourceDomainUrl);
	/** 搜索 */
	public static final Url searchUrl = new Url(searchDomainUrl);
	/** 分享内容 */
	public static final Url shareTextUrl = new Url(shareTextDomainUrl);
	/** 分享文章 */
	public static final Url shareArticleUrl = new Url(
			shareArticleDomainUrl);
	/** 取得验证码 */
	public static final Url shareAuthInfoUrl = new Url(
			shareAuthInfoDomainUrl);
	/** 离线频道 */
	public static final Url offlineUrl = new Url(offlineDomainUrl);
	/** 离线文章列表 */
	public static final Url offlineArticlesUrl = new Url(
			offlineArticlesDomainUrl);
	/** 离线文章详细 */
	public static final Url offlineArticlesBodyUrl = new Url(
			offlineArticlesBodyDomainUrl);
	/** 离线文章上报 */
	public static final Url offlineClickUrl = new Url(
			offlineClickDomainUrl);
	/** 发现*/
	public static final Url discoverUrl = new Url(discoverDomainUrl);
	/** 热门发现*/
	public static final Url discoverHotUrl = new Url(discoverHotDomainUrl);
	/** 最新发现*/
	public static final Url discoverRecentUrl = new Url(discoverRecentDomainUrl);
	/** 猜你喜欢*/
	public static final Url discoverSubUrl = new Url(discoverSubDomainUrl);
	/** 推荐媒体列表 */
	public static final Url userFeaturedUrl = new Url(userFeaturedDomainUrl);
	/** 反馈建议*/
	public static final Url feedbackUrl = new Url(feedbackDomainUrl);
	/** 获取各个频道的未读数目 */
	public static final Url countsUrl = new Url(countsDomainUrl);
	/** getCss */
	public static final Url cssUrl = new Url(cssDomainUrl);
	/** 取消手机和邮箱的绑定 */
	public static final Url unbindUrl = new Url(unbindDomainUrl);
	/** 获取第三方媒体 */
	public static final Url vendorsUrl = new Url(vendorsDomainUrl);
	/** 获取App信息 */
	public static final Url appUrl = new Url(appDomainUrl);
	/** 最新版本app */
	public static final Url versionUrl = new Url(versionDomainUrl);
	/** app激活 */
	public static final Url activeUrl = new Url(activeDomainUrl);
	/** 获取喜欢媒体列表 */
	public static final Url myLikeUrl = new Url(myLikeDomainUrl);

	/** 获取喜欢文章列表 */
	public static final Url myLikedUrl = new Url(myLikedDomainUrl);

	/** 我的文章列表 */
	public static final Url myArticlesUrl = new Url(myArticlesDomainUrl);

	/** 各频道文章未读数量 */
	public static final Url articlesCountsUrl = new Url(
			articlesCountsDomainUrl);

	/** 频道封面 */
	public static final Url coverUrl = new Url(coverDomainUrl);

	/** 频道封面历史 */
	public static final Url coverHistoryUrl = new Url(coverHistoryDomainUrl);

	/** 文集item列表 */
	public static final Url clipItemsUrl = new Url(clipItemsDomainUrl);

	/** 圈子动态 */
	public static final Url userFeedUrl = new Url(userFeedDomainUrl);

	/** 获取文集列表 */
	public static final Url appClipsUrl = new Url(appClipsDomainUrl);

	/** 分栏 */
	public static final Url appColumnsUrl = new Url(appColumnsDomainUrl);

	/** 分栏 */
	public static final Url appColumns2Url = new Url(appColumns2DomainUrl);

	/** 投稿列表 */
	public static final Url contribListUrl = new Url(contribListDomainUrl);

	/** 我的投稿 */
	public static final Url myContribUrl = new Url(myContribDomainUrl);

	/** 名人投稿 */
	public static final Url contribBymeUrl = new Url(contribBymeDomainUrl);

	/** 信息变更 */
	public static final Url contribChangedUrl = new Url(contribChangedDomainUrl);

	/** 投稿 */
	public static final Url contribPostUrl = new Url(contribPostDomainUrl);

	/** 收到喜欢 */
	public static final Url myContribLikedUrl = new Url(myContribLikedDomainUrl);

	/** 获取喜欢文章列表 */
	public static final Url userLikedUrl = new Url(userLikedDomainUrl);

	/** 上传图片 */
	public static final Url uploadImageUrl = new Url(uploadImageDomainUrl);

	/** 举报评论 */
	public static final Url informCommentUrl = new Url(baseUrl + "user/inform");

	/** 上传音频 */
	public static final Url uploadAudioUrl = new Url(uploadAudioDomainUrl);

	/** 投稿重新发布（删除） */
	public static final Url articleResetUrl = new Url(articleResetDomainUrl);

	/** 取得当前用户信息 */
	public static final Url userMeUrl = new Url(userMeDomainUrl);

	/** 用户登录后文章通知 */
	public static final Url viewArticleUrl = new Url(viewArticleDomainUrl);

	/** 启动相关 */
	public static final Url appStartupUrl = new Url(appStartupDomainUrl);

	/** 检查登录 */
	public static final Url loginCheckUrl = new Url(loginCheckDomainUrl);

	/** 登录注销 */
	public static final Url loginLogoutUrl = new Url(loginLogoutDomainUrl);

	/** 文集图片列表 */
	public static final Url clipImagesUrl = new Url(clipImagesDomainUrl);

	/** 媒体列表 */
	public static final Url mpListUrl = new Url(mpListDomainUrl);

	/** 最新媒体信息 */
	public static final Url mpLastUrl = new Url(mpLastDomainUrl);

	/** 媒体文章列表 */
	public static final Url mpTextUrl = new Url(mpTextDomainUrl);

	/** 媒体图文列表 */
	public static final Url mpImageUrl = new Url(mpImageDomainUrl);

	/** 媒体声音列表 */
	public static final Url mpAudioUrl = new Url(mpAudioDomainUrl);

	/** 确认投稿 */
	public static final Url confirmContribUrl = new Url(confirmContribDomainUrl);

	/** 整文投稿 */
	public static final Url postArticleUrl = new Url(postArticleDomainUrl);

	/** 删除投稿 */
	public static final Url destoryContribUrl = new Url(destoryContribDomainUrl);

	/** 门户页面 */
	public static final Url portalAppsUrl = new Url(portalAppsDomainUrl);

	/** 应用内搜索 */
	public static final Url appSearchUrl = new Url(appSearchDomainUrl);

	/** 取得网页下载可分享文字 */
	public static final Url shareAppTextUrl = new Url(
			shareAppTextDomainUrl);

	/** 评论我的列表 */
	public static final Url comment2meUrl = new Url(comments2meDomainUrl);

	/** 个人动态列表 */
	public static final Url messages2meUrl = new Url(messages2meDomainUrl);

	/** 个人评论列表 */
	public static final Url myCommentsUrl = new Url(myCommentsDomainUrl);

	/** 用户信息更新 */
	public static final Url userUpdateUrl = new Url(userUpdateDomainUrl);

	/** 日志 */
	public static final Url logUrl = new Url(logDomainUrl);

	/** 应用资源 */
	public static final Url appResUrl = new Url(appResDomainUrl);

	/** 投稿活动 */
	public static final Url contribActivityUrl = new Url(contribActivityDomainUrl);

	/** 标记已读 */
	public static final Url contribMarkReadUrl = new Url(contribMarkReadDomainUrl);

	/** 屏蔽 */
	public static final Url contribBlockUrl = new Url(contribBlockDomainUrl);

	/** 取消屏蔽 */
	public static final Url contribRemoveBlockUrl = new Url(contribRemoveBlockDomainUrl);

	/** 屏蔽列表 */
	public static final Url contribListBlockUrl = new Url(contribListBlockDomainUrl);

	/** 标记已读 */
	public static final Url contribListMarkReadUrl = new Url(contribListMarkReadDomainUrl);

	/** 文章各种状态数量查询 */
	public static final Url appCountsUrl = new Url(appCountsDomainUrl);

	/**
	 * Builds a new Url on every call instead of reusing a shared constant. The address is fixed as
	 * basePushUrl, which is baseUrl plus "push".
	 */
	public static Url genPushUrl() {
		// Because the wrapper holds only an immutable string, a fresh instance is equal in content
		// to any earlier one.
		return new Url(basePushUrl);
	}

	/**
	 * This wraps genAudioUrlString so callers that expect a Url get the same address.
	 */
	public static Url genAudioUrl(String audioId) {
		// Gives the same address as genAudioUrlString. For example, the id "a1" becomes
		// baseAudioUrl + "?audioId=a1&type=mp3".
		return new Url(genAudioUrlString(audioId));
	}

	/**
	 * Builds a query string on baseAudioUrl and always asks for mp3. The id is inserted as given,
	 * without encoding. A null id becomes the text "null" through string concatenation.
	 */
	public static String genAudioUrlString(String audioId) {
		// Sets the parameter order as audioId first and type second. For id "42" the tail is
		// "?audioId=42&type=mp3".
		return baseAudioUrl + "?" + "audioId" + "=" + audioId + "&"
				+ "type" + "=mp3";
	}

	/**
	 * This wraps genArticleDetailUrlFromId in a Url.
	 */
	public static Url genArticleDetailFromId(String articleId) {
		// Gives the same address as genArticleDetailUrlFromId. For example, "100" becomes
		// baseArticleDetailUrl + "?articleId=100&type=articleId".
		return new Url(genArticleDetailUrlFromId(articleId));
	}

	/**
	 * Uses baseArticleDetailUrl, which has the same path as articleDomainUrl ("article/body"), and
	 * adds an id lookup. The type parameter tells the endpoint that the value is an article id.
	 */
	public static String genArticleDetailUrlFromId(final String articleId) {
		// The id is concatenated without encoding, so it must already be safe for a URL. A null id
		// ends up as "articleId=null".
		return baseArticleDetailUrl + "?" + "articleId" + "="
				+ articleId + "&type=articleId";
	}

	/**
	 * This wraps genImageUrlString. A null size becomes "0".
	 */
	public static Url genImageUrl(String relativeImageUrl, String size) {
		// Uses the String-size overload. Passing a size of "200" gives baseImgUrl + relative +
		// "/200".
		return new Url(genImageUrlString(relativeImageUrl, size));
	}

	/**
	 * This wraps genImageUrlString with a "<width>x<height>" size segment.
	 */
	public static Url genImageUrl(String relativeImageUrl, int width, int height) {
		// Uses the int overload. A width of 120 and a height of 80 add "/120x80" after the
		// relative path.
		return new Url(genImageUrlString(relativeImageUrl, width, height));
	}

	/**
	 * Puts the relative path under the image host and adds the size as its own last segment. The
	 * numbers are written as decimal text, so 0 and 0 give "0x0".
	 */
	public static String genImageUrlString(String relativeImageUrl, int width, int height) {
		// There is no range check, so a negative width such as -1 gives "-1x80".
		return baseImgUrl + relativeImageUrl + "/" + width
				+ "x" + height;
	}

	/**
	 * Keeps the same layout as the int overload, but takes a free-form size token. The token is
	 * passed through unchanged.
	 */
	public static String genImageUrlString(String relativeImageUrl, String size) {
		// A null size turns into the segment "0". For example, a relative path "p/q" with a null
		// size gives baseImgUrl + "p/q/0". An empty size gives "p/q/" with a trailing slash.
		return baseImgUrl
				+ relativeImageUrl
				+ "/"
				+ (size == null ? "0" : size);
	}

	/**
	 * Adds the clip id directly to extUrl. That prefix sits under domain, not under baseUrl. For
	 * example, clip "c9" gives extUrl + "c9".
	 */
	public static String genAppColumnUrl(String clipId) {
		// No separator is added, because extUrl already ends in "/".
		return extUrl + clipId;
	}

	/**
	 * This string is built from compile-time constants and is inlined where it is used. That is
	 * why genArticleDetailUrlFromId can refer to it even though it is declared further down.
	 */
	public final static String baseArticleDetailUrl = baseUrl
			+ "article/body";

	public static String getUri(String url) {
		if (StringUtils.isNotBlank(url) && url.length() > MIN_URL_LENGTH) {
			// The path starts after the scheme's "://", which is longer for https.
			int begin = url.indexOf("/", Math.max(MIN_URL_LENGTH, url.indexOf("://") + 3));
			if (begin != -1 && begin < url.length()) {
				// Only a "?" at or after the path start counts, so a "?" earlier in the address
				// cannot cut the path short.
				int end = url.indexOf("?", begin);
				if (end == -1) {
					// Setting end to the length makes substring take the rest of the string.
					end = url.length();
				}
				// The result keeps its leading "/" and drops both the query string and the host. A
				// "#fragment" with no "?" before it stays in the result.
				return url.substring(begin, end);
			}
		}
		return "";
	}

	/**
	 * Holds the same path, "user/inform", that informCommentUrl wraps. It is kept as a constant
	 * string so it can be used where a plain string is needed.
	 */
	public final static String baseArticleCommentInformUrl = baseUrl
			+ "user/inform";

	/**
	 * Not final, so it is set during static initialization rather than inlined. getUri can still
	 * read it even though it is declared later, because the method only runs after class
	 * initialization has finished.
	 */
	private static int MIN_URL_LENGTH = "http://".length();

	/**
	 * Builds the login address for a third-party sign-in target. The path is the target itself,
	 * and the device and app ids go into the query.
	 */
	public static String getSnsLoginUrl(String target, String appId,
			String deviceId) {
		// All three values are concatenated without encoding, so callers must pass text that is
		// safe in a URL. For target "t", device "d1" and app "a1" the result is snsLoginBaseUrl +
		// "t?uid=d1&app=a1".
		return snsLoginBaseUrl + target + "?uid=" + deviceId + "&app=" + appId;
	}
}
