/*
 * Failures are staged in three ways: stopping server, pointing the http.proxyPort system property
 * at portal (a local HttpServer that answers HTML), and clearing the active network in
 * Robolectric's ConnectivityManager shadow. The app's own ZhiyueApi is read from the model by
 * reflection, so each call can name its ExcuteType directly. Within a test, pages stored by
 * earlier calls carry into the later checks, which is how each step's effect on the store is seen.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ClipManager;
import com.dormevio.zhiyue.android.model.manager.ContribManagers;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.server.ContentServer;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpException;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the jobs rest on: the order of store and network per ExcuteType, paging to the last page, how a failed
 * request, a bad answer and no network reach the feed screen, the startup cache read back offline and the HTML transform
 * of an article body.
 */
public class DataLayerTest extends AppTestSupport {
	/**
	 * Set only by badAnswers and null in the tests that never call it, which stopPortal allows
	 * for.
	 */
	private HttpServer portal;

	@After
	public void stopPortal() {
		// stop(0) closes the server without waiting for open exchanges.
		if (portal != null)
			portal.stop(0);
	}

	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so a field declared in a
		// superclass is not found and NoSuchFieldException is thrown.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The app's own ZhiyueApi, as AppContext built it. */
	ZhiyueApi api() throws Exception {
		return (ZhiyueApi) field(app.getZhiyueModel(), "api");
	}

	/** A server stand-in again, after stopping the first. */
	void restart() throws Exception {
		// Port 0 picks a free port, so the proxy property has to be pointed at the new server.
		server = ContentServer.start(0);
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/** The proxy now answers every request with a web page, as a network's sign-in page does. */
	void badAnswers() throws Exception {
		portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path answers 200 with an HTML page, so the request succeeds over HTTP and fails
		// only when the body is parsed as data.
		portal.createContext("/", ex -> {
			byte[] page = "<html><body>请先登录</body></html>".getBytes(UTF_8);
			// The length sent is the byte count of the UTF-8 page, not its character count.
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		portal.start();
		System.setProperty("http.proxyPort", String.valueOf(portal.getAddress().getPort()));
	}

	void offline() {
		// With null active network info the device has no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	ClipItemPage page(String clipId, ExcuteType type) throws Exception {
		// A normal clip page for clipId, read with the given ExcuteType.
		return api().getClip(null, ClipItemPage.ClipType.NORMAL, clipId, null, true, type);
	}

	@Test
	public void excuteTypesOrderStoreAndNetwork() throws Exception {
		// Trace for clip 1001. Nothing is stored yet, so LOCAL gives null. REMOTE_ONLY fetches
		// three items but stores none. REMOTE fetches, stores the page and reports "3" as the next
		// one.
		assertNull(page("1001", ExcuteType.LOCAL));
		assertEquals(3, page("1001", ExcuteType.REMOTE_ONLY).getItems().size());
		assertNull("REMOTE_ONLY stores nothing", page("1001", ExcuteType.LOCAL));
		assertEquals("3", page("1001", ExcuteType.REMOTE).getNext());
		assertEquals("REMOTE stores", "a1", page("1001", ExcuteType.LOCAL).getItems().get(0).getId());
		// On an empty store, LOCAL_FIRST falls through to the network for 1002 and keeps what it
		// got.
		assertEquals("a5", page("1002", ExcuteType.LOCAL_FIRST).getItems().get(0).getId());
		assertEquals("LOCAL_FIRST stores what it fetched", "a5", page("1002", ExcuteType.LOCAL).getItems().get(0).getId());

		// a status other than 200 fails as a request does
		assertThrows(HttpException.class, () -> api().getArticleDetailJSONFromId("a404"));

		server.stop();
		// With the server stopped, LOCAL_FIRST and REMOTE_FIRST both answer 1001 from the store,
		// while REMOTE and REMOTE_ONLY throw. Clip 1003 was never stored, so even the store-backed
		// types throw for it.
		assertEquals("a1", page("1001", ExcuteType.LOCAL_FIRST).getItems().get(0).getId());
		assertEquals("a1", page("1001", ExcuteType.REMOTE_FIRST).getItems().get(0).getId());
		assertThrows(HttpException.class, () -> page("1001", ExcuteType.REMOTE));
		assertThrows(HttpException.class, () -> page("1001", ExcuteType.REMOTE_ONLY));
		assertThrows(HttpException.class, () -> page("1003", ExcuteType.REMOTE_FIRST));
		assertThrows(HttpException.class, () -> page("1003", ExcuteType.LOCAL_FIRST));

		// an answer that does not parse is not stored over the good one
		badAnswers();
		// The proxy's HTML fails to parse, and LOCAL still gives a1, so the bad body did not
		// replace the stored page.
		assertThrows(DataParserException.class, () -> page("1001", ExcuteType.REMOTE));
		assertEquals("a1", page("1001", ExcuteType.LOCAL).getItems().get(0).getId());

		offline();
		// Without a network REMOTE throws, while REMOTE_FIRST still answers from the store.
		assertThrows(NetworkUnusableException.class, () -> page("1001", ExcuteType.REMOTE));
		assertEquals("a1", page("1001", ExcuteType.REMOTE_FIRST).getItems().get(0).getId());
	}

	@Test
	public void columnAndCommunityPageToTheLastPage() throws Exception {
		ZhiyueModel model = app.getZhiyueModel();
		ClipManager clips = model.getClipManager();
		CardLink link = clips.getNew(null, "1001", CardLink.ShowType.LIEFTPIC_LIST);
		// Column 1001 has three items on the first page and one on the next, four in all, after
		// which it reports no more.
		assertEquals(3, link.atomSize());
		assertEquals(1, clips.getMore("1001", CardLink.ShowType.LIEFTPIC_LIST));
		assertEquals(4, clips.getData("1001").atomSize());
		assertTrue(clips.getData("1001").noMore());
		server.stop();
		// Asked for more after the last page, with the server already stopped, getMore returns -1.
		assertEquals("no request after the last page", -1, clips.getMore("1001", CardLink.ShowType.LIEFTPIC_LIST));

		restart();
		// Nineteen new posts on top of the two already on the server make 21, one more than a
		// page.
		for (int i = 0; i < 19; i++)
			model.postContribute("帖子 " + i, null, null);
		ContribManagers contribs = model.getContribManagers();
		// the community screen's page size is 20
		assertEquals(20, contribs.queryNewContribList(ExcuteType.REMOTE, ContribType.ALL, "20", "1").size());
		// The second page brings the 21st post and ends the list. After another stop the next
		// attempt gives -1 and the 21 posts stay.
		assertEquals(1, contribs.queryMoreContribList(ContribType.ALL, "20", "1"));
		assertTrue(contribs.getContribList(ContribType.ALL).noMore());
		server.stop();
		assertEquals(-1, contribs.queryMoreContribList(ContribType.ALL, "20", "1"));
		assertEquals(21, contribs.getContribList(ContribType.ALL).size());
	}

	@Test
	public void feedRefreshShowsFailedRequestBadAnswerAndNoNetwork() throws Exception {
		// The launcher intent starts the splash; the intent it records is the main screen,
		// launched next.
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Activity main = launch(nextStarted()).get();
		// The feed's list is the first child of main_content.
		ListView list = ((LoadMoreListView) ((ViewGroup) main.findViewById(R.id.main_content)).getChildAt(0))
				.getRefreshableView();
		until(() -> rows(list) == 3);

		server.stop();
		refresh(main, "获取文章失败");
		assertEquals("the rows stay", 3, rows(list));
		// Each failure leaves the three rows, and a bad answer shows the same notice as a failed
		// request.
		badAnswers();
		refresh(main, "获取文章失败");
		assertEquals(3, rows(list));
		offline();
		refresh(main, "网络不可用，请检查网络设置");
		assertEquals(3, rows(list));
	}

	static int rows(ListView list) {
		// getCount includes header and footer views, so they are subtracted to count articles.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	void refresh(Activity main, String notice) throws Exception {
		// Earlier toasts are cleared first so a notice left from a previous refresh cannot end the
		// wait.
		ShadowToast.reset();
		main.findViewById(R.id.btn_header_right_1).performClick();
		until(() -> notice.equals(toast()));
	}

	@Test
	public void startupCacheReadsBackOffline() throws Exception {
		AppStartup startup = app.getZhiyueModel().appStartup(app.appStartupArgs(), app.isNav());
		server.stop();
		ZhiyueApi api = api();
		// Results are compared as JSON text, which compares content field by field whether or not
		// the classes define equals.
		assertEquals(JsonWriter.writeValue(startup.getColumns()),
				JsonWriter.writeValue(api.getAppClips(ExcuteType.LOCAL, app.isNav())));
		assertEquals(JsonWriter.writeValue(startup.getFeed()), JsonWriter.writeValue(api.getUserFeeds(null,
				ExcuteType.LOCAL)));
		assertEquals(JsonWriter.writeValue(startup.getUser()), JsonWriter.writeValue(api.userMe(ExcuteType.LOCAL)));
		assertEquals(JsonWriter.writeValue(startup.getBuildParam()), JsonWriter.writeValue(api.buildParam(
				ExcuteType.LOCAL, app.getAppId())));
		// the community screen reads the list stored at startup under its "0" filter
		ContribWithUserBvo contribs = api.getContribListWithContent(ExcuteType.LOCAL, null, "20", ContribType.ALL,
				"1", "0");
		// Only the first post's id is compared.
		assertEquals(startup.getContrib().getContribs().get(0).getId(), contribs.getContribs().get(0).getId());
	}

	@Test
	public void articleBodyBecomesAbstractParagraphsAndPage() throws Exception {
		ZhiyueModel model = app.getZhiyueModel();
		// Each part is 50 characters: ten distinct characters repeated five times.
		String first = "一二三四五六七八九十".repeat(5), second = "甲乙丙丁戊己庚辛壬癸".repeat(5);
		// The body starts with two ideographic spaces and has a line break between the parts.
		model.postArticle("\u3000\u3000" + first + "\n" + second, null, "1002", "长文", null, null);
		Article posted = model.getClipManager().getNew(null, "1002", CardLink.ShowType.CARD).getAtom(0).getArticle();
		// Worked cut: the leading spaces are dropped, the line break becomes one space, and the
		// summary stops at 80 characters, that is 50 + 1 + the first 29 of the second part.
		assertEquals("the abstract is the text, cut to 80", first + " " + second.substring(0, 29),
				field(posted.getContent(), "summary"));

		ArticleContent a1 = model.getClipManager().getNew(null, "1001", CardLink.ShowType.CARD).getAtom(0).getArticle()
				.getContent();
		assertEquals("全长二十公里的新线路今天早上开始运营。 首班车六点发出，沿线设十五座车站。", field(a1, "summary"));
		ArticleContentTransform transform = app.getArticleContentTransform();
		String page = transform.transformHtml(a1);
		// The page holds a stylesheet link to a local file, then each paragraph, text or image, as
		// a p with an id numbered from zy_content_0.
		assertTrue(page, page.matches("<html><head><meta charset=\"utf-8\"/><link rel=\"stylesheet\" type=\"text/css\" "
				+ "href=\"file:///.+\\.css\"/></head><body class=\".+\"><p id=\"zy_content_0\">全长二十公里的新线路今天早上开始运营。</p>"
				+ "<p id=\"zy_content_1\"><img src=\"http://img-server.example/img/img-a1/0\"></p>"
				+ "<p id=\"zy_content_2\">首班车六点发出，沿线设十五座车站。</p></body></html>"));

		// a post: its text, then each picture, as paragraphs; pictures scaled to the page width
		ContribList posts = model.getContribManagers().queryNewContribList(ExcuteType.REMOTE, ContribType.ALL, "20", "1");
		// Whether p1 or p2 comes first is not assumed.
		ContribItem p1 = posts.get(0).getId().equals("p1") ? posts.get(0) : posts.get(1);
		ArrayList<String> images = new ArrayList<String>();
		// 24 is the page width. The picture is written with width 24 and height 18, and its URL,
		// added to images, ends in a size.
		String html = transform.transform(p1.toArticle().getContent(), images, 24);
		assertEquals(1, images.size());
		assertTrue(html, html.endsWith("<p>楼下的樱花开了，拍了一张。</p><p><img id=\"img0\" src=\"" + images.get(0)
				+ "\" width=\"24\" height=\"18\"/></p></body></html>"));
		assertTrue(images.get(0), images.get(0).matches("http://img-server.example/img/img-p1/\\d+x\\d+"));
	}
}
