/*
 * Wraps each server call as one method that picks a ZhiyueUrl address, lists its parameters as
 * name/value pairs and hands them to get, post or upload. All three end in request, which appends
 * the common query, encodes the body for the chosen kind and calls send; send does the HTTP
 * exchange and copies the answer out. The methods then return the raw JSON, parse it with parse or
 * parseList, or reduce it to a success flag with done. The vip flag, the vip-expired flag and the
 * user agent are shared by all calls and are volatile, so a change from one thread shows in
 * requests on others. getStream skips request and sends only to the address it is given.
 */
package com.dormevio.zhiyue.android.api.io.net;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.AppVersion;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.api.model.meta.LikeResult;
import com.dormevio.zhiyue.android.api.model.meta.MetaWithContent;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.api.model.meta.VoActionResult;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.api.model.meta.VoCss;
import com.dormevio.zhiyue.android.api.model.meta.VoSearchResult;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.model.meta.VoVendor;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.model.meta.personal.MessageCount;
import com.dormevio.zhiyue.android.model.meta.personal.MyCommentBvo;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.utils.IOUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpException;

/**
 * HTTP client for the server of ZhiyueUrl, over HttpURLConnection. The protocol:
 * <ul>
 * <li>Every request's query string carries app=(app id), uid=(device id; login binds the user to
 * it, so the server knows the user by it), v=(version), vip=(1|0), secret=(secret); the User-Agent
 * header carries the user agent once one is set. getStream fetches the given URL as it is.</li>
 * <li>Reads are GET with their parameters in the query string; changes are POST with a UTF-8
 * application/x-www-form-urlencoded body; uploads are POST multipart/form-data with the file in
 * the part "file" and the other parameters as text parts. A null parameter is not sent; booleans
 * are sent as 1|0.</li>
 * <li>An answer is UTF-8 JSON with status 200; any other status is a failure. A change answers
 * {"code":0,"message":"...","id":"..."} (ActionMessage; code 0 = done, id = the new object's id,
 * e.g. the imageId of an upload); article/like answers {"code":0}; share/* and user/update answer
 * {"result":0,"message":"..."}.</li>
 * <li>login/check, login/logout and app/startup answer an AppStartup; when sent with vip=1, an
 * auth other than 0 marks the VIP as expired.</li>
 * <li>Lists page with offset (or next): null or "0" is the first page, and an answer with next
 * "-1" has no more pages.</li>
 * </ul>
 */
public class ZhiyueService {
	private static final String UTF8 = "UTF-8";
	/**
	 * Used for both the connect and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 30000;

	private final String appId;
	private final String deviceId;
	private final String version;
	private final String secret;
	private volatile boolean isVip;
	/**
	 * Once startup sets it, it stays true until resetVipExpired.
	 */
	private volatile boolean vipExpired;
	private volatile String userAgent;
	/**
	 * The meta parser shares this JsonParser.
	 */
	private final JsonParser jsonParser = new JsonParser();
	private final MetaParser metaParser = new MetaParser(jsonParser);

	public ZhiyueService(String appId, String deviceId, String version, boolean isVip, String secret) {
		this.appId = appId;
		this.deviceId = deviceId;
		this.version = version;
		this.isVip = isVip;
		this.secret = secret;
	}

	/**
	 * Null drops the header from later requests, since send sets it only when it is non-null.
	 */
	public void resetUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void setIsVip(boolean isVip) {
		this.isVip = isVip;
	}

	public boolean isVipExpired() {
		return vipExpired;
	}

	public void resetVipExpired() {
		vipExpired = false;
	}

	public MetaParser getMetaParser() {
		return metaParser;
	}

	/* ---------- 启动、登录 ---------- */

	public AppStartup appStartup(String wxr) throws HttpException, DataParserException {
		// All three startup calls go through startup, so each one may mark the VIP as expired.
		return startup(get(ZhiyueUrl.appStartupUrl, "wxr", wxr));
	}

	public AppStartup login(String userId, String pwd, String wxr) throws HttpException, DataParserException {
		return startup(post(ZhiyueUrl.loginCheckUrl, "userId", userId, "pwd", pwd, "wxr", wxr));
	}

	public AppStartup logout(String wxr) throws HttpException, DataParserException {
		return startup(post(ZhiyueUrl.loginLogoutUrl, "wxr", wxr));
	}

	private AppStartup startup(String json) throws DataParserException {
		AppStartup startup = parse(json, AppStartup.class);
		// Reads isVip when the answer is parsed, not when the request was built.
		if (isVip && startup.getAuth() != 0)
			vipExpired = true;
		return startup;
	}

	public AppVersion appVerion() throws HttpException, DataParserException {
		return parse(get(ZhiyueUrl.versionUrl), AppVersion.class);
	}

	public String getBuildParam(String appId) throws HttpException {
		// Returned as the raw text, unparsed, like the other methods that return a String.
		return get(ZhiyueUrl.appUrl, "appId", appId);
	}

	public String getAppRes() throws HttpException {
		return get(ZhiyueUrl.appResUrl);
	}

	public AppCounts getAppCounts() throws HttpException, DataParserException {
		return parse(get(ZhiyueUrl.appCountsUrl), AppCounts.class);
	}

	public MetaWithContent<VoCss> getCssWithContent() throws HttpException, DataParserException {
		String json = get(ZhiyueUrl.cssUrl);
		// Keeps the parsed object and the raw JSON together so the caller can store the text as it
		// was received.
		return new MetaWithContent<VoCss>(parse(json, VoCss.class), json);
	}

	public List<PushVO> getPush() throws HttpException, DataParserException {
		// genPushUrl builds the address on each call instead of using a fixed constant.
		return parseList(get(ZhiyueUrl.genPushUrl()), PushVO.class);
	}

	public String shareAppText() throws HttpException {
		return get(ZhiyueUrl.shareAppTextUrl);
	}

	public String cover() throws HttpException {
		return get(ZhiyueUrl.coverUrl);
	}

	public String coverHistory() throws HttpException {
		return get(ZhiyueUrl.coverHistoryUrl);
	}

	public String portalApps(String offset, String size) throws HttpException {
		return get(ZhiyueUrl.portalAppsUrl, "offset", offset, "size", size);
	}

	public List<AppInfo> appSearch(String keyword, String offset) throws HttpException, DataParserException {
		return parseList(get(ZhiyueUrl.appSearchUrl, "keyword", keyword, "offset", offset), AppInfo.class);
	}

	public boolean log(String lines) throws HttpException, DataParserException {
		return done(post(ZhiyueUrl.logUrl, "log", lines));
	}

	/* ---------- 栏目、文章 ---------- */

	public String getAppColumnsContent() throws HttpException {
		return get(ZhiyueUrl.appColumnsUrl);
	}

	public String getClipItemsContent(String clipId, String offset, boolean slide, boolean isSpTopic)
			throws HttpException {
		// flag turns each boolean into "1" or "0", e.g. slide true sends full=1.
		return get(ZhiyueUrl.clipItemsUrl, "clipId", clipId, "offset", offset, "full", flag(slide), "sp",
				flag(isSpTopic));
	}

	public String getClipImageItemsContent(String clipId, String offset) throws HttpException {
		return get(ZhiyueUrl.clipImagesUrl, "clipId", clipId, "offset", offset);
	}

	public String getMyLikedContent(String offset) throws HttpException {
		return get(ZhiyueUrl.myLikedUrl, "offset", offset);
	}

	public String userFeed(String offset) throws HttpException {
		return get(ZhiyueUrl.userFeedUrl, "offset", offset);
	}

	public VoArticleDetail getArticleDetail(String id) throws HttpException, DataParserException {
		return parse(getArticleDetailJSONFromId(id), VoArticleDetail.class);
	}

	public String getArticleDetailJSONFromId(String id) throws HttpException {
		return get(ZhiyueUrl.genArticleDetailFromId(id));
	}

	public VoSearchResult search(String keyword, String offset) throws HttpException, DataParserException {
		return parse(get(ZhiyueUrl.searchUrl, "keyword", keyword, "offset", offset), VoSearchResult.class);
	}

	public boolean viewArticle(String from, String channel, String articleId)
			throws HttpException, DataParserException {
		return done(post(ZhiyueUrl.viewArticleUrl, "from", from, "channel", channel, "articleId", articleId));
	}

	public MetaWithContent<List<CommentBvo>> getArticleCommentsWithContent(String articleId, String preId,
			int sourceFilter) throws HttpException, DataParserException {
		// A null preId is not sent; sourceFilter always is, as a decimal string.
		String json = get(ZhiyueUrl.articleCommentsUrl, "articleId", articleId, "preId", preId, "source",
				String.valueOf(sourceFilter));
		return new MetaWithContent<List<CommentBvo>>(parseList(json, CommentBvo.class), json);
	}

	public ActionMessage commentArticle(String articleId, String commentId, String content, boolean postToWeixin)
			throws HttpException, DataParserException {
		return parse(post(ZhiyueUrl.articleCommentUrl, "articleId", articleId, "commentId", commentId, "text",
				content, "weixin", flag(postToWeixin)), ActionMessage.class);
	}

	public ActionMessage infoComment(String id, int action) throws HttpException, DataParserException {
		return parse(post(ZhiyueUrl.informCommentUrl, "id", id, "action", String.valueOf(action)),
				ActionMessage.class);
	}

	public LikeResult likeArticle(String articleId, boolean postToWeixin) throws HttpException, DataParserException {
		// The like value is "1" for like, "-1" for dislike and "0" for reset; only a like passes
		// weixin, and the others leave it out as null.
		return like(articleId, "1", flag(postToWeixin));
	}

	public LikeResult dislikeArticle(String articleId) throws HttpException, DataParserException {
		return like(articleId, "-1", null);
	}

	public LikeResult resetArticle(String articleId) throws HttpException, DataParserException {
		return like(articleId, "0", null);
	}

	private LikeResult like(String articleId, String like, String weixin) throws HttpException, DataParserException {
		return parse(post(ZhiyueUrl.articleLikeUrl, "articleId", articleId, "like", like, "weixin", weixin),
				LikeResult.class);
	}

	public VoActionResult shareArticle(String articleId, String targets, String message, String refer)
			throws HttpException, DataParserException {
		return parse(post(ZhiyueUrl.shareArticleUrl, "articleId", articleId, "targets", targets, "text", message,
				"refer", refer), VoActionResult.class);
	}

	public VoActionResult shareApp(String text, String targets) throws HttpException, DataParserException {
		return parse(post(ZhiyueUrl.shareAppUrl, "text", text, "targets", targets), VoActionResult.class);
	}

	public ActionMessage postArticle(String text, String imageId, String clipId, String title, String note,
			String location) throws HttpException, DataParserException {
		return parse(post(ZhiyueUrl.postArticleUrl, "text", text, "imageId", imageId, "clipId", clipId, "title",
				title, "note", note, "loc", location), ActionMessage.class);
	}

	/* ---------- 上传 ---------- */

	public ActionMessage uploadImage(String filename, int rotation) throws HttpException, DataParserException {
		return parse(upload(ZhiyueUrl.uploadImageUrl, filename, "rotate", String.valueOf(rotation)),
				ActionMessage.class);
	}

	public CommentBvo uploadAudio(String path, String type, String lenSecond, String articleId, String commentId,
			String text) throws HttpException, DataParserException {
		return parse(upload(ZhiyueUrl.uploadAudioUrl, path, "type", type, "length", lenSecond, "articleId",
				articleId, "commentId", commentId, "text", text), CommentBvo.class);
	}

	/**
	 * 下载给定地址的内容写入 out；out 由调用者关闭
	 */
	public boolean getStream(String url, OutputStream out) throws HttpException {
		try {
			// With no body this is a GET to the address as given, without the common query.
			send(url, null, null, out);
			// Never returns false: a non-200 status throws HttpException from send, and an
			// IOException is wrapped into one here.
			return true;
		} catch (IOException e) {
			throw new HttpException(e.toString(), e);
		}
	}

	/* ---------- 用户 ---------- */

	public MetaWithContent<VoUserMe> userMeWithContent() throws HttpException, DataParserException {
		String json = get(ZhiyueUrl.userMeUrl);
		return new MetaWithContent<VoUserMe>(parse(json, VoUserMe.class), json);
	}

	public ResultMessage userUpdate(String name, String avatar) throws HttpException, DataParserException {
		return parse(post(ZhiyueUrl.userUpdateUrl, "name", name, "avatar", avatar), ResultMessage.class);
	}

	public MetaWithContent<List<VoVendor>> getVendorsWithContent() throws HttpException, DataParserException {
		String json = get(ZhiyueUrl.vendorsUrl);
		return new MetaWithContent<List<VoVendor>>(parseList(json, VoVendor.class), json);
	}

	public boolean unbind(String target) throws HttpException, DataParserException {
		return done(post(ZhiyueUrl.unbindUrl, "target", target));
	}

	public boolean feedback(String content) throws HttpException, DataParserException {
		return done(post(ZhiyueUrl.feedbackUrl, "text", content));
	}

	public MessageCount getMessageCount() throws HttpException, DataParserException {
		// Builds a Url from the domain constant on each call, unlike the prepared Url constants.
		return parse(get(new ZhiyueUrl.Url(ZhiyueUrl.messagesCountDomainUrl)), MessageCount.class);
	}

	public List<MyCommentBvo> getMyComments(String page, String size) throws HttpException, DataParserException {
		// This list pages by page and size, not by offset.
		return parseList(get(ZhiyueUrl.myCommentsUrl, "page", page, "size", size), MyCommentBvo.class);
	}

	public String comment2me(String next, int size) throws HttpException {
		// Pages by next; size is sent as a decimal string.
		return get(ZhiyueUrl.comment2meUrl, "next", next, "size", String.valueOf(size));
	}

	public String messages2me(String next, int size) throws HttpException {
		return get(ZhiyueUrl.messages2meUrl, "next", next, "size", String.valueOf(size));
	}

	/* ---------- 公众号聊天 ---------- */

	public String mpList(String before, int size) throws HttpException {
		return get(ZhiyueUrl.mpListUrl, "before", before, "size", String.valueOf(size));
	}

	public String mpLast(String after, int size) throws HttpException {
		return get(ZhiyueUrl.mpLastUrl, "after", after, "size", String.valueOf(size));
	}

	public MpMessageBvo mpText(String text, String next) throws HttpException, DataParserException {
		return parse(post(ZhiyueUrl.mpTextUrl, "text", text, "next", next), MpMessageBvo.class);
	}

	public MpMessageBvo mpImage(String path, int rotate, String next) throws HttpException, DataParserException {
		return parse(upload(ZhiyueUrl.mpImageUrl, path, "rotate", String.valueOf(rotate), "next", next),
				MpMessageBvo.class);
	}

	public MpMessageBvo mpAudio(String path, int len, String next) throws HttpException, DataParserException {
		return parse(upload(ZhiyueUrl.mpAudioUrl, path, "length", String.valueOf(len), "next", next),
				MpMessageBvo.class);
	}

	/* ---------- 社区 ---------- */

	public String getContribListContent(String lastOffset, String count, String type, String sort, String filter)
			throws HttpException {
		return get(ZhiyueUrl.contribListUrl, "offset", lastOffset, "size", count, "type", type, "sort", sort,
				"filter", filter);
	}

	public String getContribChangedContent(String lastOffset, String count, String type, String sort)
			throws HttpException {
		return get(ZhiyueUrl.contribChangedUrl, "offset", lastOffset, "size", count, "type", type, "sort", sort);
	}

	public String getMyContribContent(String lastOffset, String count, String type, String sort)
			throws HttpException {
		return get(ZhiyueUrl.myContribUrl, "offset", lastOffset, "size", count, "type", type, "sort", sort);
	}

	public String getMyContribLikedContent(String lastOffset, String count, String type, String sort)
			throws HttpException {
		return get(ZhiyueUrl.myContribLikedUrl, "offset", lastOffset, "size", count, "type", type, "sort", sort);
	}

	public String getContribMessage(String lastOffset, String count, String since, String isNew)
			throws HttpException {
		return get(ZhiyueUrl.contribActivityUrl, "offset", lastOffset, "size", count, "since", since, "isNew",
				isNew);
	}

	public String contribBlockList(String lastOffset, String count) throws HttpException {
		return get(ZhiyueUrl.contribListBlockUrl, "offset", lastOffset, "size", count);
	}

	public ActionMessage postContribute(String text, String imageId, String loc, String targets)
			throws HttpException, DataParserException {
		return parse(post(ZhiyueUrl.contribPostUrl, "text", text, "imageId", imageId, "loc", loc, "targets",
				targets), ActionMessage.class);
	}

	public ActionMessage confirmContrib(String id, String clip, String title, String text, String note)
			throws HttpException, DataParserException {
		return parse(post(ZhiyueUrl.confirmContribUrl, "id", id, "clip", clip, "title", title, "text", text, "note",
				note), ActionMessage.class);
	}

	public ActionMessage destoryContrib(String id) throws HttpException, DataParserException {
		return parse(post(ZhiyueUrl.destoryContribUrl, "id", id), ActionMessage.class);
	}

	public ActionMessage markContribRead(String contribId) throws HttpException, DataParserException {
		return parse(post(ZhiyueUrl.contribMarkReadUrl, "id", contribId), ActionMessage.class);
	}

	public ActionMessage contribBlock(String id) throws HttpException, DataParserException {
		return parse(post(ZhiyueUrl.contribBlockUrl, "id", id), ActionMessage.class);
	}

	public ActionMessage contribRemoveBlock(String id) throws HttpException, DataParserException {
		return parse(post(ZhiyueUrl.contribRemoveBlockUrl, "id", id), ActionMessage.class);
	}

	/* ---------- 请求与解析 ---------- */

	private <T> T parse(String json, Class<T> clazz) throws DataParserException {
		// A null result from the parser becomes DataParserException, so callers never receive
		// null.
		T t = jsonParser.getValue(json, clazz);
		if (t == null)
			throw new DataParserException("empty answer");
		return t;
	}

	private <T> List<T> parseList(String json, Class<T> clazz) throws DataParserException {
		List<T> list = jsonParser.getArray(json, clazz);
		if (list == null)
			throw new DataParserException("empty answer");
		return list;
	}

	private boolean done(String json) throws DataParserException {
		// True only for code 0; any other code returns false instead of throwing.
		return parse(json, ActionMessage.class).getCode() == 0;
	}

	private static String flag(boolean b) {
		return b ? "1" : "0";
	}

	private String get(ZhiyueUrl.Url url, String... params) throws HttpException {
		// get sends no body; the parameters go into the query.
		return request(url, false, null, params);
	}

	private String post(ZhiyueUrl.Url url, String... params) throws HttpException {
		// post turns the parameters into a form body.
		return request(url, true, null, params);
	}

	private String upload(ZhiyueUrl.Url url, String file, String... params) throws HttpException {
		// upload passes a file, which forces multipart whatever the post flag says.
		return request(url, true, file, params);
	}

	/**
	 * params: name, value, name, value...
	 */
	private String request(ZhiyueUrl.Url url, boolean post, String file, String... params) throws HttpException {
		try {
			String address = url.getUrl();
			// The common parameters come first, joined with "?", or with "&" when the address
			// already has a query: "/a" becomes "/a?app=…" and "/a?x=1" becomes "/a?x=1&app=…"; a
			// null secret is left out by form.
			address += (address.indexOf('?') < 0 ? "?" : "&")
					+ form("app", appId, "uid", deviceId, "v", version, "vip", flag(isVip), "secret", secret);
			String type = null;
			byte[] body = null;
			if (file != null) {
				// nanoTime makes the boundary differ from one request to the next.
				String boundary = "----zhiyue" + System.nanoTime();
				ByteArrayOutputStream part = new ByteArrayOutputStream();
				// Pairs are read two at a time; an odd last name has no value and is skipped, and
				// null values make no part.
				for (int i = 0; i + 1 < params.length; i += 2) {
					if (params[i + 1] != null)
						part.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params[i]
								+ "\"\r\n\r\n" + params[i + 1] + "\r\n").getBytes(UTF8));
				}
				// The file part comes last and is named by the file's base name; the whole file is
				// read into memory before sending.
				part.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
						+ new File(file).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes(UTF8));
				InputStream in = new FileInputStream(file);
				try {
					IOUtils.copy(in, part);
				} finally {
					in.close();
				}
				// The closing boundary ends with "--" and follows a CRLF that ends the file data.
				part.write(("\r\n--" + boundary + "--\r\n").getBytes(UTF8));
				type = "multipart/form-data; boundary=" + boundary;
				body = part.toByteArray();
			} else if (post) {
				type = "application/x-www-form-urlencoded; charset=UTF-8";
				// The same encoding as the query, placed in the body: a text "a b" becomes
				// text=a+b.
				body = form(params).getBytes(UTF8);
			} else {
				String query = form(params);
				// Appended only when at least one parameter is non-null, so no trailing "&"
				// appears.
				if (query.length() > 0)
					address += "&" + query;
			}

			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			send(address, type, body, answer);
			// The whole answer is buffered, then decoded as UTF-8.
			return answer.toString(UTF8);
		} catch (IOException e) {
			// IOExceptions from reading the file, encoding or the connection become HttpException;
			// an HttpException thrown by send passes through as it is.
			throw new HttpException(e.toString(), e);
		}
	}

	/**
	 * Values are URL-encoded and names are not; pairs with a null value are skipped, and "&" goes
	 * only between kept pairs, e.g. form("a","1","b",null,"c","x y") gives "a=1&c=x+y".
	 */
	private static String form(String... params) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (params[i + 1] != null) {
				if (b.length() > 0)
					b.append('&');
				b.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], UTF8));
			}
		}
		return b.toString();
	}

	/**
	 * body 为 null 时发 GET，否则以 type 为 Content-Type 发 POST；200 的应答内容写入 out
	 */
	private void send(String address, String type, byte[] body, OutputStream out) throws IOException, HttpException {
		// A new connection is opened for each call and is always disconnected in the finally
		// block.
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (userAgent != null)
				conn.setRequestProperty("User-Agent", userAgent);
			if (body != null) {
				// Enabling output makes HttpURLConnection send a POST; a null body leaves it a
				// GET.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", type);
				OutputStream os = conn.getOutputStream();
				try {
					os.write(body);
				} finally {
					os.close();
				}
			}
			// Asking for the status completes the request; any status but 200 throws before the
			// answer is read, so out stays untouched.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new HttpException("HTTP " + code + " " + address);
			InputStream in = conn.getInputStream();
			try {
				// Copied into the caller's stream, which is left open.
				IOUtils.copy(in, out);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
