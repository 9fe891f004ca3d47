// Stand-in for the app's content server: the data it holds in memory and the answer it computes for each request.
package com.dormevio.zhiyue.server;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.AppVersion;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.ArticleStatBvo;
import com.dormevio.zhiyue.android.api.model.meta.BlockedUserList;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageListBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.model.meta.CoverBvo;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.LikeResult;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
import com.dormevio.zhiyue.android.api.model.meta.MyFeedback;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.api.model.meta.VoActionResult;
import com.dormevio.zhiyue.android.api.model.meta.VoCss;
import com.dormevio.zhiyue.android.api.model.meta.VoSearchResult;
import com.dormevio.zhiyue.android.api.model.meta.VoSource;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFeeds;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.model.meta.VoVendor;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.model.meta.app.PortalApps;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessage;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessageListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.Message2Me;
import com.dormevio.zhiyue.android.model.meta.personal.Message2MeListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.MessageCount;
import com.dormevio.zhiyue.android.model.meta.personal.MyCommentBvo;
import com.dormevio.zhiyue.android.model.meta.personal.UserMessageCount;
import com.dormevio.zhiyue.android.model.meta.push.PushTypeEnum;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * 服务器的数据（从 server-data.json 读入，只在内存中）和每个请求的应答。Item.time 和数据文件用秒，
 * Act.time 和 User.seen 用毫秒。列表的 offset/next 是下标，最后一页的 next 为 "-1"
 */
public class Store {
	static final int PAGE = 3, COMMENT_PAGE = 10;
	static final String COMMENT = "comment", LIKE = "like", SHARE = "share";
	static final Pattern IMG = Pattern.compile(Pattern.quote(ZhiyueUrl.baseImgUrl) + "([^/\"]+)/");

	/** server-data.json */
	public static class Data {
		public BuildParam app;
		public AppResource resources;
		public AppVersion version;
		public String css, shareText;
		public List<String> images;
		public List<ClipMeta> columns;
		public List<Item> articles, posts;
		public List<User> users;
		public List<CoverBvo> covers;
		public List<VoVendor> vendors;
		/** 门户里的子应用，各自的构建参数 */
		public List<BuildParam> apps;
		public List<MpMessageBvo> chat;
	}

	/** 文章（clip 是栏目 id，body 是 HTML，action 2 是图集）或帖子（post，body 是文字）；user 是作者 */
	public static class Item {
		public String id, clip, title, body, user, source, note, loc;
		public long time;
		public List<String> images;
		public int pin, essence, action;
		boolean post;
		int views;
		final Set<String> readers = new HashSet<>();
		final List<Act> comments = new ArrayList<>(), shares = new ArrayList<>();
		final Map<String, Act> votes = new LinkedHashMap<>();
	}

	/** 评论、赞（v 1 赞，-1 踩）或分享；reply 是所回复的评论 */
	static class Act {
		String kind, id, who, text;
		Item item;
		Act reply;
		int type, v, seconds;
		final long time = System.currentTimeMillis();
	}

	/** 用户；没有登录的设备也有一个，id 是设备 id，没有密码 */
	public static class User {
		public String id, name, password, avatar;
		public long created, vipExpires;
		public int role;
		final Set<String> blocked = new LinkedHashSet<>();
		/** 绑定的第三方账号 id，第一次用到时取数据里标了 binded 的 */
		Set<String> vendors;
		/** 看过的时间：comments、messages、chat、contribs、push、"post:"+帖子 id */
		final Map<String, Long> seen = new HashMap<>();
	}

	final Data data;
	final List<Item> items = new ArrayList<>();
	final Map<String, User> users = new HashMap<>();
	final Map<String, String> bound = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final List<String> records = new ArrayList<>();
	int seq = 1000;

	Store(File dir) throws Exception {
		data = JsonParser.getValueEx(Files.readString(new File(dir, "server-data.json").toPath()), Data.class);
		byte[] seed = Files.readAllBytes(new File(dir, "server-seed.png").toPath());
		for (String id : data.images)
			files.put(id, seed);
		for (User u : data.users)
			users.put(u.id, u);
		for (Item i : data.posts)
			i.post = true;
		items.addAll(data.articles);
		items.addAll(data.posts);
		items.sort(Comparator.comparingLong((Item i) -> -i.time));
		for (VoVendor v : data.vendors) {
			v.setUrl(ZhiyueUrl.snsLoginBaseUrl + v.getId());
			v.setExpiredInSeconds(-1);
		}
		for (MpMessageBvo m : data.chat) {
			m.setId(id("m"));
			m.setTime(System.currentTimeMillis());
		}
	}

	/** null 为 404；byte[] 是文件，String 是网页，其余写成 JSON */
	Object answer(String host, String path, Map<String, String> p, byte[] file) throws Exception {
		if (host.startsWith("img-server.example") && path.startsWith("/img/"))
			return files.get(path.split("/")[2]);
		if (!host.startsWith("app-server.example"))
			return null;
		if (data.version.getUrl().equals("http://" + host + path))
			return ("zhiyue " + data.version.getVersion()).getBytes(); // 新版本安装包的占位内容
		if (path.startsWith("/auth/connect/"))
			return "<html><body><p>" + path.substring(14) + "：这台服务器不提供第三方账号登录。</p></body></html>";
		String uid = p.get("uid");
		User me = me(uid);
		BuildParam app = app(p.get("app"));
		Item it = find(p.get("articleId"));
		int size = num(p.get("size"), PAGE);
		long now = System.currentTimeMillis();
		switch (path) {
		case "/api/app/startup":
			return startup(me, "1".equals(p.get("vip")) ? vipAuth(me) : 0, app);
		case "/login/check": {
			User u = users.get(p.get("userId"));
			int auth = u == null || u.password == null ? 99 : !u.password.equals(p.get("pwd")) ? 100 : vipAuth(u);
			if (auth == 0)
				bound.put(uid, u.id);
			return startup(me(uid), auth, app);
		}
		case "/login/logout":
			bound.remove(uid);
			return startup(me(uid), 0, app);
		case "/api/version":
			return data.version;
		case "/api/app": {
			BuildParam asked = app(p.get("appId"));
			return String.valueOf(asked.getId()).equals(p.get("appId")) ? asked : null;
		}
		case "/api/app/res":
			return data.resources;
		case "/api/app/counts":
			return counts(me);
		case "/api/css":
			return css();
		case "/api/push":
			return push(me);
		case "/api/share/appText":
			return Collections.singletonMap("text", data.shareText);
		case "/api/cover":
			return data.covers.get(0);
		case "/api/cover/history":
			return data.covers;
		case "/api/portal/apps": {
			Page<AppInfo> pg = page(map(data.apps, Store::appInfo), p.get("offset"), size);
			PortalApps apps = new PortalApps();
			apps.setItems(pg.items);
			apps.setNext(pg.next);
			return apps;
		}
		case "/api/app/search":
			return page(filter(map(data.apps, Store::appInfo), a -> a.getId().contains(p.get("keyword"))), p.get("offset"),
					PAGE).items;
		case "/api/log":
			return record("log " + p.get("log"), "已记录");
		case "/api/feedback":
			return record("feedback " + me.id + " " + p.get("text"), "谢谢反馈");
		case "/api/user/inform":
			return record("inform " + p.get("id") + " " + p.get("action") + " " + me.id, "已举报");
		case "/api/share/app":
			record("share app " + me.id + " " + p.get("targets") + " " + p.get("text"), "");
			return shared();
		case "/api/unbind": {
			boolean ok = vendors(me).remove(p.get("target"));
			return done(ok, ok ? "已解除绑定" : "未绑定");
		}
		case "/api/app/columns":
			return data.columns;
		case "/api/clip/items":
		case "/api/clip/images": {
			boolean images = path.endsWith("images");
			List<Item> all = filter(items, i -> !i.post && p.get("clipId").equals(i.clip)
					&& (!images || !imageIds(i).isEmpty()));
			ClipItemPage page = clipPage(all, p.get("offset"), me);
			if ("1".equals(p.get("full")) && num(p.get("offset"), 0) == 0)
				page.setHeadlines(map(filter(all, i -> i.pin == 1), i -> article(i, me, false)));
			return page;
		}
		case "/api/my/liked":
			return clipPage(filter(items, i -> !i.post && vote(i, me) == 1), p.get("offset"), me);
		case "/api/user/feeds":
			return feed(me, p.get("offset"));
		case "/api/search/article": {
			String keyword = p.get("keyword").toLowerCase();
			Page<Item> pg = page(filter(items, i -> !i.post && (i.title + " " + i.body.replaceAll("<[^>]*>", ""))
					.toLowerCase().contains(keyword)), p.get("offset"), PAGE);
			VoSearchResult result = new VoSearchResult();
			result.setItems(map(pg.items, i -> article(i, me, false)));
			result.setNext(pg.next);
			return result;
		}
		case "/api/article/body":
			return it == null ? null : article(it, me, true);
		case "/api/article/view":
			if (it == null)
				return null;
			it.views++;
			it.readers.add(me.id);
			return done(true, "");
		case "/api/article/comments":
			return it == null ? null : comments(it, p.get("preId"));
		case "/api/article/comment": {
			if (it == null)
				return null;
			ActionMessage m = done(true, "评论成功");
			m.setId(comment(it, me, p.get("text"), p.get("commentId"), 0, 0).id);
			return m;
		}
		case "/api/audio/upload": {
			if (it == null)
				return null;
			Act c = comment(it, me, p.get("text"), p.get("commentId"), 1, num(p.get("length"), 0));
			files.put(c.id, file);
			return comment(c);
		}
		case "/api/audio":
			return files.get(p.get("audioId"));
		case "/api/upload/image": {
			ActionMessage m = done(true, "上传成功");
			m.setId(store(file, "i"));
			return m;
		}
		case "/api/article/like": {
			if (it == null)
				return null;
			int v = num(p.get("like"), 0);
			if (v == 0)
				it.votes.remove(me.id);
			else
				it.votes.put(me.id, act(LIKE, it, me, v, null));
			LikeResult r = new LikeResult();
			r.setCode(0);
			return r;
		}
		case "/api/share/article":
			if (it == null)
				return null;
			it.shares.add(act(SHARE, it, me, 0, p.get("targets") + " " + p.get("text")));
			return shared();
		case "/api/clip/post": {
			List<String> ids = ids(p.get("imageId"));
			return created(item(false, p.get("clipId"), p.get("title"), html(p.get("text"), ids), ids, p.get("note"),
					me, p.get("loc")));
		}
		case "/api/contrib/confirm": {
			Item post = find(p.get("id"));
			if (post == null)
				return null;
			String text = p.get("text") != null ? p.get("text") : post.body;
			return created(item(false, p.get("clip"), p.get("title"), html(text, imageIds(post)), imageIds(post),
					p.get("note"), me, post.loc));
		}
		case "/api/contrib/post":
			return created(item(true, null, null, p.get("text"), ids(p.get("imageId")), null, me, p.get("loc")));
		case "/api/contrib/destroy": {
			Item post = find(p.get("id"));
			boolean ok = post != null && (me.id.equals(post.user) || me.role == 1);
			if (ok)
				items.remove(post);
			return done(ok, ok ? "已删除" : "无权删除");
		}
		case "/api/contrib/markRead":
			me.seen.put("post:" + p.get("id"), now);
			return done(true, "");
		case "/api/contrib/block":
			me.blocked.add(p.get("id"));
			return done(true, "已屏蔽");
		case "/api/contrib/removeBlock":
			return done(me.blocked.remove(p.get("id")), "已取消屏蔽");
		case "/api/contrib/listBlock": {
			Page<String> pg = page(new ArrayList<>(me.blocked), p.get("offset"), size);
			BlockedUserList list = new BlockedUserList();
			list.setItems(map(pg.items, this::userInfo));
			list.setNext(pg.next);
			return list;
		}
		case "/api/contrib/list": {
			ContribWithUserBvo list = contribs(me, path, p);
			if (num(p.get("offset"), 0) == 0)
				me.seen.put("contribs", now);
			return list;
		}
		case "/api/contrib/changed":
		case "/api/contrib/my":
		case "/api/contrib/liked":
			return contribs(me, path, p);
		case "/api/contrib/activity": {
			long since = p.get("since") == null ? 0 : Long.parseLong(p.get("since"));
			Page<ContribMessageBvo> pg = page(filter(contribMessages(me), m -> m.getTime() > since
					&& (!"1".equals(p.get("isNew")) || unread(m, me))), p.get("offset"), size);
			ContribMessageListBvo list = new ContribMessageListBvo();
			list.setItems(pg.items);
			list.setNext(pg.next);
			return list;
		}
		case "/api/user/me": // 会员制应用（appType 2）里未登录的设备没有用户
			return app.getAppType() == 2 && me.password == null ? "" : userMe(me);
		case "/api/user/update": {
			ResultMessage r = new ResultMessage();
			r.setResult(me.password == null ? 1 : 0);
			r.setMessage(me.password == null ? "请先登录" : "已修改");
			if (me.password != null && p.get("name") != null)
				me.name = p.get("name");
			if (me.password != null && p.get("avatar") != null)
				me.avatar = p.get("avatar");
			return r;
		}
		case "/api/vendors":
			return data.vendors;
		case "/api/user/counts":
			return messageCount(new MessageCount(), me);
		case "/api/user/comments": {
			List<Act> mine = new ArrayList<>();
			for (Item i : items)
				mine.addAll(filter(i.comments, c -> c.who.equals(me.id)));
			mine.sort(Comparator.comparingLong((Act a) -> -a.time));
			return map(page(mine, String.valueOf(num(p.get("page"), 0) * size), size).items, this::myComment);
		}
		case "/api/user/commentsToMe":
		case "/api/user/messagesToMe": {
			boolean comments = path.endsWith("commentsToMe");
			Page<Act> pg = page(filter(toMe(me), a -> comments == a.kind.equals(COMMENT)), p.get("next"), size);
			if (num(p.get("next"), 0) == 0)
				me.seen.put(comments ? "comments" : "messages", now);
			if (comments) {
				CommentMessageListBvo list = new CommentMessageListBvo();
				list.setItems(map(pg.items, this::commentMessage));
				list.setNext(Long.parseLong(pg.next));
				return list;
			}
			Message2MeListBvo list = new Message2MeListBvo();
			list.setItems(map(pg.items, this::message2me));
			list.setNext(Long.parseLong(pg.next));
			return list;
		}
		case "/api/mp/list":
		case "/api/mp/last": {
			// list: 比 before 早的 size 条；last: 比 after 新的 size 条；都按时间先后排
			List<MpMessageBvo> chat = data.chat;
			boolean last = path.endsWith("last");
			int at = -1, from, to;
			for (int i = 0; i < chat.size(); i++)
				if (chat.get(i).getId().equals(p.get(last ? "after" : "before")))
					at = i;
			if (last && at >= 0) {
				from = at + 1;
				to = Math.min(chat.size(), from + size);
			} else {
				to = last || at < 0 ? chat.size() : at;
				from = Math.max(0, to - size);
			}
			me.seen.put("chat", now);
			MpMessageListBvo list = new MpMessageListBvo();
			list.setMessages(new ArrayList<>(chat.subList(from, to)));
			int n = last ? to : chat.size();
			list.setNext(n > 0 ? chat.get(n - 1).getId() : null);
			return list;
		}
		case "/api/mp/text":
		case "/api/mp/image":
		case "/api/mp/audio": {
			boolean image = path.endsWith("image");
			MpMessageBvo m = new MpMessageBvo();
			m.setId(id("m"));
			m.setUserId(me.id);
			m.setTime(now);
			if (file == null) {
				m.setMessage(p.get("text"));
			} else {
				m.setType(image ? 1 : 2);
				m.setMessage(store(file, image ? "i" : "v"));
				m.setSecond(num(p.get(image ? "rotate" : "length"), 0));
			}
			data.chat.add(m);
			return m;
		}
		default:
			return null;
		}
	}

	/* ---------- 用户 ---------- */

	User me(String uid) {
		String id = bound.get(uid);
		return id != null ? users.get(id) : users.computeIfAbsent(uid, k -> {
			User u = new User();
			u.id = k;
			u.name = "游客";
			return u;
		});
	}

	/** 0 有效；99 没有这个用户（未登录）；97 VIP 已过期 */
	static int vipAuth(User u) {
		return u.password == null ? 99 : u.vipExpires != 0 && u.vipExpires < System.currentTimeMillis() / 1000 ? 97 : 0;
	}

	/** 请求的应用：门户里 id 相同的子应用，否则是本应用 */
	BuildParam app(String id) {
		for (BuildParam a : data.apps)
			if (String.valueOf(a.getId()).equals(id))
				return a;
		return data.app;
	}

	static AppInfo appInfo(BuildParam app) {
		AppInfo info = new AppInfo();
		info.setId(String.valueOf(app.getId()));
		return info;
	}

	AppStartup startup(User me, int auth, BuildParam app) throws Exception {
		// buildParam 没有 setter，和客户端一样由解析填入
		AppStartup s = JsonParser.getValueEx("{\"buildParam\":" + JsonWriter.writeValue(app) + "}",
				AppStartup.class);
		s.setAuth(auth);
		s.setResources(data.resources);
		s.setVersion(data.version);
		s.setVipExpTime(me.vipExpires);
		s.setUser(userMe(me));
		s.setColumns(data.columns);
		s.setCss(css());
		s.setCover(data.covers.get(0));
		s.setCounts(counts(me));
		s.setFeed(feed(me, null));
		s.setContrib(contribs(me, "/api/contrib/list", Collections.emptyMap()));
		return s;
	}

	/** expireSeconds 从 createTime 算起，客户端以 now - createTime > expireSeconds 判断过期 */
	VoUserMe userMe(User me) {
		VoUserMe u = new VoUserMe();
		u.setUserId(me.id);
		u.setName(me.name);
		u.setAvatar(me.avatar);
		u.setCreateTime(me.created);
		u.setAnonymous(me.password == null ? 1 : 0);
		u.setRole(me.role);
		u.setVip(me.vipExpires == 0 ? 0 : 1);
		u.setExpireSeconds(me.vipExpires == 0 ? -1 : me.vipExpires - me.created);
		u.setVendors(map(data.vendors, v -> {
			VoVendor mine = new VoVendor();
			mine.setId(v.getId());
			mine.setName(v.getName());
			mine.setUrl(v.getUrl());
			mine.setExpiredInSeconds(v.getExpiredInSeconds());
			mine.setBinded(vendors(me).contains(v.getId()));
			mine.setBindName(mine.isBinded() ? me.name : null);
			return mine;
		}));
		u.setNavi(data.columns);
		return u;
	}

	Set<String> vendors(User u) {
		if (u.vendors == null)
			u.vendors = filter(data.vendors, VoVendor::isBinded).stream().map(VoVendor::getId)
					.collect(Collectors.toCollection(LinkedHashSet::new));
		return u.vendors;
	}

	UserInfo userInfo(String who) {
		User u = users.get(who);
		UserInfo i = new UserInfo();
		i.setId(who);
		i.setName(u == null ? "游客" : u.name);
		i.setAvatar(u == null ? null : u.avatar);
		return i;
	}

	/* ---------- 计数 ---------- */

	AppCounts counts(User me) {
		Map<String, String> time = new HashMap<>(), count = new HashMap<>();
		for (Item i : items) {
			if (!i.post && i.clip != null) { // 投稿没有栏目
				time.putIfAbsent(i.clip, String.valueOf(i.time));
				count.merge(i.clip, "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1));
			}
		}
		count.put("mpNew", String.valueOf(chatNew(me)));
		AppCounts c = new AppCounts();
		c.setTime(time);
		c.setCount(count);
		c.setContrib(feedback(me));
		c.setUser((UserMessageCount) messageCount(new UserMessageCount(), me));
		return c;
	}

	MessageCount messageCount(MessageCount c, User me) {
		c.setComments(filter(toMe(me), a -> a.kind.equals(COMMENT) && a.time > seen(me, "comments")).size());
		c.setMessages(filter(toMe(me), a -> !a.kind.equals(COMMENT) && a.time > seen(me, "messages")).size());
		c.setChats(chatNew(me));
		c.setContribs(filter(contribMessages(me), m -> unread(m, me)).size());
		return c;
	}

	/** 未读的评论数、赞数，和上次取列表后别人发的帖子数 */
	MyFeedback feedback(User me) {
		List<ContribMessageBvo> unread = filter(contribMessages(me), m -> unread(m, me));
		int likes = filter(unread, m -> m.getType() == 1).size();
		return new MyFeedback(unread.size() - likes, likes, filter(items, i -> i.post && !me.id.equals(i.user)
				&& i.time * 1000 > seen(me, "contribs")).size());
	}

	int chatNew(User me) {
		return filter(data.chat, m -> !me.id.equals(m.getUserId()) && m.getTime() > seen(me, "chat")).size();
	}

	static long seen(User me, String key) {
		return me.seen.getOrDefault(key, 0L);
	}

	/** 新文章每台设备推送一次；第一次询问只记下已有的文章 */
	List<PushVO> push(User me) throws Exception {
		boolean first = me.seen.put("push", System.currentTimeMillis()) == null;
		List<PushVO> list = new ArrayList<>();
		for (Item i : items) {
			if (!i.post && me.seen.put("push:" + i.id, 0L) == null && !first) {
				PushVO push = new PushVO();
				push.setTitle(i.title);
				push.setType(PushTypeEnum.article.ordinal());
				push.setInfo(JsonWriter.writeValue(article(i, me, false)));
				list.add(push);
			}
		}
		return list;
	}

	/* ---------- 文章和帖子 ---------- */

	Item find(String id) {
		for (Item i : items)
			if (i.id.equals(id))
				return i;
		return null;
	}

	Item item(boolean post, String clip, String title, String body, List<String> images, String note, User me,
			String loc) {
		Item i = new Item();
		i.id = id(post ? "p" : "a");
		i.post = post;
		i.clip = clip;
		i.title = title;
		i.body = body;
		i.images = images;
		i.note = note;
		i.user = me.id;
		i.loc = loc;
		i.time = System.currentTimeMillis() / 1000;
		return i;
	}

	ActionMessage created(Item i) {
		items.add(0, i);
		ActionMessage m = done(true, "发布成功");
		m.setId(i.id);
		return m;
	}

	Act act(String kind, Item it, User me, int v, String text) {
		Act a = new Act();
		a.text = text;
		a.kind = kind;
		a.item = it;
		a.who = me.id;
		a.v = v;
		return a;
	}

	Act comment(Item it, User me, String text, String replyId, int type, int seconds) {
		Act c = act(COMMENT, it, me, 0, text);
		c.id = id("c");
		c.type = type;
		c.seconds = seconds;
		for (Act r : it.comments)
			if (r.id.equals(replyId))
				c.reply = r;
		it.comments.add(c);
		return c;
	}

	static int vote(Item i, User me) {
		Act a = i.votes.get(me.id);
		return a == null ? 0 : a.v;
	}

	String title(Item i) {
		return i.title != null ? i.title : userInfo(i.user).getName() + " 的发帖";
	}

	List<String> imageIds(Item i) {
		if (i.images == null) {
			i.images = new ArrayList<>();
			Matcher m = IMG.matcher(i.body);
			while (m.find())
				i.images.add(m.group(1));
		}
		return i.images;
	}

	ImageInfo imageInfo(String id) {
		ImageInfo info = new ImageInfo();
		info.setImageId(id);
		try {
			BufferedImage b = ImageIO.read(new ByteArrayInputStream(files.get(id)));
			info.setWidth(b.getWidth());
			info.setHeight(b.getHeight());
		} catch (Exception e) {
			// 没有这张图或读不出尺寸：尺寸留 0
		}
		return info;
	}

	static String html(String text, List<String> images) {
		StringBuilder b = new StringBuilder();
		for (String id : images)
			b.append("<p><img src=\"").append(ZhiyueUrl.genImageUrlString(id, "0")).append("\"></p>");
		for (String line : String.valueOf(text).split("\n"))
			b.append("<p>").append(line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</p>");
		return b.toString();
	}

	ArticleStatBvo stat(Item i) {
		ArticleStatBvo s = new ArticleStatBvo();
		s.setViews(i.views);
		s.setLikes(filter(i.votes.values(), a -> a.v == 1).size());
		s.setShares(i.shares.size());
		s.setComments(i.comments.size());
		return s;
	}

	ArticleBvo article(Item i, User me, boolean full) {
		ArticleBvo b = new ArticleBvo();
		b.setId(i.id);
		b.setItemId(i.id);
		b.setTitle(title(i));
		b.setArticleTime(i.time);
		b.setType(2);
		b.setAction(i.action);
		b.setContent(i.post ? html(i.body, imageIds(i)) : i.body);
		b.setImageIds(imageIds(i));
		b.setImages(map(imageIds(i), this::imageInfo));
		if (!imageIds(i).isEmpty())
			b.setImageId(imageIds(i).get(0));
		VoSource source = new VoSource();
		source.setName(i.source != null ? i.source : userInfo(i.user).getName());
		b.setSource(source);
		b.setShareText(title(i));
		b.setStat(stat(i));
		b.setLike(vote(i, me));
		b.setRead(i.readers.contains(me.id) ? 1 : 0);
		b.setCommented(filter(i.comments, c -> c.who.equals(me.id)).isEmpty() ? 0 : 1);
		b.setCmtAble(1);
		b.setLikeAble(1);
		b.setShare(1);
		if (i.note != null) {
			b.setNote(i.note);
			b.setNoteUser(userInfo(i.user));
		}
		if (full)
			b.setComments(comments(i, null));
		return b;
	}

	ClipItemPage clipPage(List<Item> all, String offset, User me) {
		Page<Item> pg = page(all, offset, PAGE);
		ClipItemPage page = new ClipItemPage();
		page.setItems(map(pg.items, i -> article(i, me, false)));
		page.setNext(pg.next);
		return page;
	}

	VoUserFeeds feed(User me, String offset) {
		Page<Item> pg = page(filter(items, i -> !i.post), offset, PAGE);
		VoUserFeeds f = new VoUserFeeds();
		f.setItems(map(pg.items, i -> article(i, me, false)));
		f.setNext(pg.next);
		return f;
	}

	VoCss css() {
		VoCss css = new VoCss();
		css.setArticle(data.css);
		return css;
	}

	/** 新的在前，从 preId 之后起一页 */
	List<CommentBvo> comments(Item i, String preId) {
		List<Act> all = new ArrayList<>(i.comments);
		Collections.reverse(all);
		int from = 0;
		for (int k = 0; k < all.size(); k++)
			if (all.get(k).id.equals(preId))
				from = k + 1;
		return map(all.subList(from, Math.min(all.size(), from + COMMENT_PAGE)), this::comment);
	}

	CommentBvo comment(Act a) {
		UserInfo u = userInfo(a.who);
		CommentBvo c = new CommentBvo();
		c.setId(a.id);
		c.setName(u.getName());
		c.setImage(u.getAvatar());
		c.setText(a.text);
		c.setCreateTime(a.time / 1000);
		c.setType(a.type);
		c.setSeconds(a.seconds);
		return c;
	}

	/* ---------- 社区 ---------- */

	/** type：1 公告（置顶），2 精华；filter：1 有评论的，2 我评论或赞过的；sort：1 按最后评论，否则按发帖时间 */
	ContribWithUserBvo contribs(User me, String path, Map<String, String> p) {
		String type = p.get("type"), filter = p.get("filter");
		Set<String> changed = filter(contribMessages(me), m -> unread(m, me)).stream().map(m -> m.getPost().getId())
				.collect(Collectors.toSet());
		Predicate<Item> f;
		switch (path) {
		case "/api/contrib/my":
			f = i -> me.id.equals(i.user);
			break;
		case "/api/contrib/liked":
			f = i -> vote(i, me) == 1;
			break;
		case "/api/contrib/changed":
			f = i -> changed.contains(i.id);
			break;
		default:
			f = i -> ("1".equals(type) ? i.pin == 1 : !"2".equals(type) || i.essence == 1)
					&& ("1".equals(filter) ? !i.comments.isEmpty() : !"2".equals(filter) || i.votes.containsKey(me.id)
							|| !filter(i.comments, c -> c.who.equals(me.id)).isEmpty());
		}
		List<Item> all = filter(items, i -> i.post && !me.blocked.contains(i.user) && f.test(i));
		boolean byUpdate = "1".equals(p.get("sort"));
		all.sort(Comparator.comparingInt((Item i) -> -i.pin).thenComparingLong(i -> -(byUpdate && !i.comments.isEmpty()
				? i.comments.get(i.comments.size() - 1).time : i.time * 1000)));
		Page<Item> pg = page(all, p.get("offset"), num(p.get("size"), PAGE));
		ContribWithUserBvo list = new ContribWithUserBvo();
		list.setContribs(map(pg.items, i -> contrib(i, me)));
		list.setUsers(pg.items.stream().map(i -> i.user).distinct().collect(Collectors.toMap(u -> u, this::userInfo)));
		list.setCounts(feedback(me));
		list.setNext(pg.next);
		return list;
	}

	ContribBvo contrib(Item i, User me) {
		ContribBvo c = new ContribBvo();
		c.setId(i.id);
		c.setItemId(i.id);
		c.setTitle(i.title);
		c.setText(i.body);
		c.setImageIds(imageIds(i));
		c.setImages(map(imageIds(i), this::imageInfo));
		c.setCreateTime(i.time);
		c.setShareText(i.body);
		c.setCreater(i.user);
		c.setStat(stat(i));
		c.setComments(comments(i, null));
		c.setPin(i.pin);
		c.setLike(vote(i, me) == 1 ? 1 : 0);
		return c;
	}

	/** 别人对我的文章、帖子的评论、赞（踩不算）和分享，以及对我的评论的回复；新的在前 */
	List<Act> toMe(User me) {
		List<Act> list = new ArrayList<>();
		for (Item i : items)
			Stream.of(i.comments, i.votes.values(), i.shares).flatMap(Collection::stream)
					.filter(a -> !a.who.equals(me.id) && a.v >= 0 && (me.id.equals(i.user)
							|| a.reply != null && a.reply.who.equals(me.id)))
					.forEach(list::add);
		list.sort(Comparator.comparingLong((Act a) -> -a.time));
		return list;
	}

	/** 帖子动态：type 1 赞了我的帖子，2 评论了我的帖子，14 回复了我的评论（target 是我的评论） */
	List<ContribMessageBvo> contribMessages(User me) {
		List<ContribMessageBvo> list = new ArrayList<>();
		for (Act a : toMe(me)) {
			if (a.item.post && !a.kind.equals(SHARE)) {
				ContribMessageBvo m = new ContribMessageBvo();
				boolean reply = a.reply != null && a.reply.who.equals(me.id);
				m.setType(a.kind.equals(LIKE) ? 1 : reply ? 14 : 2);
				m.setActionUser(userInfo(a.who));
				m.setTime(a.time);
				m.setPost(contrib(a.item, me));
				if (a.kind.equals(COMMENT))
					m.setComment(comment(a));
				if (reply)
					m.setTarget(comment(a.reply));
				list.add(m);
			}
		}
		return list;
	}

	static boolean unread(ContribMessageBvo m, User me) {
		return m.getTime() > seen(me, "post:" + m.getPost().getId());
	}

	/* ---------- 个人消息 ---------- */

	CommentMessage commentMessage(Act a) {
		UserInfo u = userInfo(a.who);
		CommentMessage m = new CommentMessage();
		m.setTitle(title(a.item));
		m.setAvatar(u.getAvatar());
		m.setDisplayName(u.getName());
		m.setCreateTime(a.time);
		m.setCommentType(a.type);
		m.setText(a.text);
		m.setSeconds(a.seconds);
		m.setCommentId(a.id);
		m.setJumpingArticleId(a.item.id);
		return m;
	}

	Message2Me message2me(Act a) {
		Message2Me m = new Message2Me();
		m.setCreateTime(a.time);
		m.setText(userInfo(a.who).getName() + (a.kind.equals(LIKE) ? " 赞了《" : " 分享了《") + title(a.item) + "》");
		m.setJumpingArticleTitle(title(a.item));
		m.setJumpingArticleId(a.item.id);
		return m;
	}

	MyCommentBvo myComment(Act a) {
		MyCommentBvo c = new MyCommentBvo();
		c.setId(a.id);
		c.setText(a.text);
		c.setCreateTime(a.time / 1000);
		c.setArticleTitle(title(a.item));
		c.setType(a.type);
		c.setSeconds(a.seconds);
		c.setJumpingArticleId(a.item.id);
		return c;
	}

	/* ---------- 工具 ---------- */

	String id(String prefix) {
		return prefix + (++seq);
	}

	String store(byte[] file, String prefix) {
		String id = id(prefix);
		files.put(id, file);
		return id;
	}

	static ActionMessage done(boolean ok, String message) {
		return new ActionMessage(ok ? 0 : 1, message);
	}

	ActionMessage record(String line, String message) {
		records.add(line);
		return done(true, message);
	}

	static VoActionResult shared() {
		VoActionResult r = new VoActionResult();
		r.setMessage("分享成功");
		return r;
	}

	/** 以逗号分开的图片 id */
	static List<String> ids(String s) {
		return s == null ? new ArrayList<>() : map(filter(Arrays.asList(s.split(",")), id -> !id.isBlank()), String::trim);
	}

	static int num(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	static <T> List<T> filter(Collection<T> c, Predicate<T> f) {
		return c.stream().filter(f).collect(Collectors.toList());
	}

	static <A, B> List<B> map(List<A> l, Function<A, B> f) {
		return l.stream().map(f).collect(Collectors.toList());
	}

	/** 从 offset（null 为 0）起的 size 个 */
	static class Page<T> {
		List<T> items;
		String next;
	}

	static <T> Page<T> page(List<T> all, String offset, int size) {
		Page<T> pg = new Page<>();
		int from = Math.max(0, Math.min(num(offset, 0), all.size())), to = Math.min(all.size(), from + size);
		pg.items = new ArrayList<>(all.subList(from, to));
		pg.next = to < all.size() ? String.valueOf(to) : "-1";
		return pg;
	}
}
