/*
 * Covers the way from launch to content: the main frame's side menu, column gates by role and
 * type, home feed paging, the grid, vertical and split menu screens, badge broadcasts, and the
 * portal that lists and opens sub apps. Most tests first edit the server's data through
 * data(server), then call enter to run the launcher's splash and take the screen it starts, so the
 * navigation the data selects decides which activity comes up. Rows and tiles are built straight
 * from adapters, and find walks the view tree to reach library widgets that have no ids.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.view.activity.InternalBrowser;
import com.dormevio.zhiyue.android.view.activity.SplashActivity;
import com.dormevio.zhiyue.android.view.activity.SearchResultActivity;
import com.dormevio.zhiyue.android.view.activity.community.CommunityActivity;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.square.AppSquareActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.navigation.GridMenuActivity;
import com.dormevio.zhiyue.android.view.navigation.SplitMenuActivity;
import com.dormevio.zhiyue.android.view.navigation.VerticalMenuActivity;
import com.dormevio.zhiyue.android.view.widget.BadgeView;
import com.dormevio.zhiyue.server.ContentServer;
import com.dormevio.zhiyue.server.Store;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.slidingmenu.lib.SlidingMenu;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTestSupport {
	/**
	 * Column names in menu order. As the first test shows, index 1 loads in place, 2 opens the
	 * community, 3 and 4 need a login, and 5 opens search.
	 */
	static final List<String> COLUMNS = Arrays.asList("要闻", "科技", "社区", "聊天", "投稿", "搜索");
	/**
	 * Titles on the first page of the second column's feed.
	 */
	static final List<String> TECH = Arrays.asList("手机电池寿命的五个误区", "家用路由器怎么放信号最好", "新款电子书阅读器评测");

	/** B1: the side menu lists the columns, shows itself once on first use, and each row goes where its type says. */
	@Test
	public void sideMenuListsColumnsAndOpensThem() throws Exception {
		Activity frame = launch(enter()).get();
		ListView menu = frame.findViewById(R.id.menu_list);
		// The menu fills asynchronously, so its titles are polled.
		until(() -> texts(menu, R.id.item_title).equals(COLUMNS));
		assertEquals("游客", text(frame, R.id.user_name));
		SlidingMenu sliding = find(frame, SlidingMenu.class).get(0);
		// On first use the menu slides open after a delay and closes after another. The first-time
		// flag is then off, so this does not repeat.
		later(1000);
		assertTrue(sliding.isMenuShowing());
		later(1000);
		assertFalse(sliding.isMenuShowing());
		assertFalse(app.isFirstTime());

		// A normal column swaps the frame's content and header without starting a screen.
		row(menu, 1).performClick();
		assertEquals("科技", text(frame, R.id.header_title));
		until(() -> texts(feed(frame), R.id.article_item_title).equals(TECH));

		row(menu, 2).performClick();
		assertEquals(CommunityActivity.class.getName(), nextStarted().getComponent().getClassName());
		row(menu, 3).performClick();
		assertEquals(VipLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		row(menu, 4).performClick();
		assertEquals(VipLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		row(menu, 5).performClick();
		assertEquals(SearchResultActivity.class.getName(), nextStarted().getComponent().getClassName());
		frame.findViewById(R.id.menu_header).performClick();
		assertEquals(VipLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** B1: after a login the menu shows the user, offers publishing to an admin, and its header opens the personal centre. */
	@Test
	public void sideMenuFollowsLogin() throws Exception {
		// The build parameters are stored before entering, so the frame reads them at start.
		app.getUserSettings().setBuildParam(app.getAppId(), "{\"id\":100001,\"name\":\"知阅\",\"appType\":2}");
		ActivityController<Activity> main = launch(enter());
		Activity frame = main.get();
		assertEquals(View.GONE, frame.findViewById(R.id.btn_newpost).getVisibility());
		frame.findViewById(R.id.menu_header).performClick();
		Activity login = launch(nextStarted()).get();
		((TextView) login.findViewById(R.id.username)).setText("reader");
		((TextView) login.findViewById(R.id.password)).setText("zhiyue123");
		login.findViewById(R.id.btn_login).performClick();
		until(login::isFinishing);
		// Pausing and resuming makes the frame read the user again after the login screen
		// finished.
		main.pause().resume();
		assertEquals("读者小王", text(frame, R.id.user_name));
		assertEquals(View.VISIBLE, frame.findViewById(R.id.btn_newpost).getVisibility());
		frame.findViewById(R.id.menu_header).performClick();
		assertEquals(VipCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** B2, B4: a column needing login or VIP asks for it, an unknown type is refused, a plugin opens the browser. */
	@Test
	public void columnGatesAndTypes() throws Exception {
		Store.Data data = data(server);
		// The first column gets role 2 and the second role 1; two more columns, of types 11 and 9,
		// make eight rows.
		data.columns.get(0).setRole(2);
		data.columns.get(1).setRole(1);
		data.columns.add(column("c8", "封面历史", 11));
		data.columns.add(column("c9", "本地生活服务指南与便民查询大全", 9));
		Activity frame = launch(enter()).get();
		ListView menu = frame.findViewById(R.id.menu_list);
		until(() -> menu.getAdapter().getCount() == 8);

		row(menu, 1).performClick();
		until(() -> "仅登录用户才可以查看".equals(toast()));
		// The login screen is started for a result with request code 7 for the login gate and 8
		// for the VIP gate.
		assertEquals(VipLoginActivity.class.getName(), startedForResult(frame, 7).getComponent().getClassName());
		row(menu, 0).performClick();
		until(() -> "仅VIP用户才可以查看".equals(toast()));
		assertEquals(VipLoginActivity.class.getName(), startedForResult(frame, 8).getComponent().getClassName());
		row(menu, 6).performClick();
		// An unknown type is refused with a toast, and the frame keeps the app's title.
		assertEquals("未知栏目类型", toast());
		assertEquals("知阅", text(frame, R.id.header_title));

		row(menu, 7).performClick();
		Intent browser = nextStarted();
		assertEquals(InternalBrowser.class.getName(), browser.getComponent().getClassName());
		// The browser gets the column URL with the app's default query appended after "?".
		assertEquals(ZhiyueUrl.genAppColumnUrl("c9") + "?" + app.getUrlDefaultParam(),
				InternalBrowserFactory.getInputUrl(browser));
		ActivityController<Activity> page = launch(browser);
		// A 15-character name shows as its first 12 characters and "...".
		assertEquals("本地生活服务指南与便民查...", text(page.get(), R.id.header_title));
		// left and come back to, the page runs again
		page.pause().resume();
		assertTrue(shadowOf((WebView) page.get().findViewById(R.id.inter_web)).wasOnResumeCalled());
	}

	/** A2, B1, B3: a failed request and a bad answer, as the main screen's menu and feed tell them; the menu keeps the app's own columns. */
	@Test
	public void mainScreenShowsFailedAndBadAnswers() throws Exception {
		// A single byte that does not parse as a whole JSON value.
		byte[] bad = "{".getBytes();
		// Round 0 answers 500 and shows two notices; round 1 answers 200 with the bad byte and
		// shows one.
		String[][] notices = { { "获取文章失败", "获取用户信息失败" }, { "获取文章失败" } };
		for (int i = 0; i < 2; i++) {
			boolean failed = i == 0;
			HttpServer fake = StartupTest.fake(x -> {
				// Length -1 sends the 500 with no body; the 200 carries the one byte.
				x.sendResponseHeaders(failed ? 500 : 200, failed ? -1 : bad.length);
				if (!failed)
					x.getResponseBody().write(bad);
			});
			try {
				Activity frame = launch(enter()).get();
				assertFalse(app.isAppStartupSuccess());
				for (String notice : notices[i])
					until(() -> ShadowToast.showedToast(notice));
				// The menu still lists the six columns, and the feed's footer shows the no-article
				// text.
				assertEquals(COLUMNS, texts(frame.findViewById(R.id.menu_list), R.id.item_title));
				assertEquals(app.getString(R.string.no_article_message), text(frame, R.id.load_more));
			} finally {
				// Stopped in finally so a failing round does not leave the fake answering later
				// rounds or tests.
				fake.stop(0);
			}
			// Reset between rounds so round 1 waits only for its own toast.
			ShadowToast.reset();
		}
	}

	/** B3: the home feed pages with "more" to its last page; the header's refresh loads it anew. */
	@Test
	public void homeFeedPagesToLastPageAndRefreshes() throws Exception {
		Activity frame = launch(enter()).get();
		ListView feed = feed(frame);
		until(() -> texts(feed, R.id.article_item_title).size() == 3);
		// The clickable footer is the parent of the load_more text.
		View more = (View) frame.findViewById(R.id.load_more).getParent();
		more.performClick();
		// Pages grow the feed from 3 to 6 to 7 articles, after which the footer says there is no
		// more.
		until(() -> texts(feed, R.id.article_item_title).size() == 6);
		more.performClick();
		until(() -> texts(feed, R.id.article_item_title).size() == 7);
		assertEquals(app.getString(R.string.no_more), text(frame, R.id.load_more));
		assertEquals("老街改造完成", texts(feed, R.id.article_item_title).get(6));
		more.performClick();
		// After a click past the last page, time is given for a request, and the count stays 7.
		run(300);
		assertEquals(7, texts(feed, R.id.article_item_title).size());

		frame.findViewById(R.id.btn_header_right_1).performClick();
		// The header's refresh reloads the first page of 3 articles, and the footer offers more
		// again.
		until(() -> texts(feed, R.id.article_item_title).size() == 3);
		assertEquals(app.getString(R.string.more), text(frame, R.id.load_more));
	}

	/** B5: the grid screen lists the columns; a tile opens its column, the avatar the login, back twice exits. */
	@Test
	public void gridMenuOpensColumn() throws Exception {
		// A runtime "navi" of "1" makes the splash open the grid menu; the tests below add
		// blockType "1" and "2" for the vertical and split screens.
		data(server).app.getRuntime().put("navi", "1");
		Intent nav = enter();
		assertEquals(GridMenuActivity.class.getName(), nav.getComponent().getClassName());
		Activity grid = launch(nav).get();
		until(() -> tileNames(grid).equals(COLUMNS));
		tiles(grid).get(1).performClick();
		Intent column = nextStarted();
		assertEquals(MainFrameActivity.class.getName(), column.getComponent().getClassName());
		Activity frame = launch(column).get();
		// Opened from the grid, the frame is not the main screen, so its left header button
		// finishes it.
		assertFalse(MainActivityFactory.readMeta(frame, null, app).isMain());
		assertEquals("科技", text(frame, R.id.header_title));
		until(() -> texts(feed(frame), R.id.article_item_title).equals(TECH));
		frame.findViewById(R.id.btn_header_left).performClick();
		assertTrue(frame.isFinishing());

		grid.findViewById(R.id.user_avatar).performClick();
		assertEquals(VipLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The first back press only warns; the second finishes the grid.
		StartupTest.back(grid);
		assertEquals("再按一次退出程序", toast());
		StartupTest.back(grid);
		assertTrue(grid.isFinishing());
	}

	/** B5: the vertical screen lists the columns under the app's name. */
	@Test
	public void verticalMenuListsColumns() throws Exception {
		data(server).app.getRuntime().put("navi", "1");
		data(server).app.getRuntime().put("blockType", "1");
		Intent nav = enter();
		assertEquals(VerticalMenuActivity.class.getName(), nav.getComponent().getClassName());
		Activity vertical = launch(nav).get();
		assertEquals("知阅", text(vertical, R.id.nav_vertical_title));
		until(() -> tileNames(vertical).equals(COLUMNS));
	}

	/** B5: the split screen lists the columns. */
	@Test
	public void splitMenuListsColumns() throws Exception {
		data(server).app.getRuntime().put("navi", "1");
		data(server).app.getRuntime().put("blockType", "2");
		Intent nav = enter();
		assertEquals(SplitMenuActivity.class.getName(), nav.getComponent().getClassName());
		Activity split = launch(nav).get();
		until(() -> tileNames(split).equals(COLUMNS));
	}

	/** B6: badge broadcasts show and clear the header dot, the message count and a column's cue; a row tap clears its cue. */
	@Test
	public void badgesFollowBroadcasts() throws Exception {
		Activity frame = launch(enter()).get();
		View dot = frame.findViewById(R.id.header_cue_small);
		// The first BadgeView in the frame's tree is the message count.
		BadgeView count = find(frame, BadgeView.class).get(0);
		ListView menu = frame.findViewById(R.id.menu_list);
		until(() -> menu.getAdapter().getCount() == 6);
		// Row views are built once, before the broadcasts, and checked after them.
		View first = row(menu, 0), chat = row(menu, 3);
		// Time for the startup state to settle, so the checks below start from everything hidden.
		run(100);
		assertEquals(View.GONE, dot.getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.cue_round).getVisibility());

		// These set the header dot, a count of 5 new messages, 3 on the chat row, and the cue on
		// column 1001's row, the first one.
		BadgeRequestFactory.showBadgeUpdateIntent(app, BadgeRequestFactory.Type.newhomemsg);
		BadgeRequestFactory.sendBadgeUpdateIntent(app, 5, BadgeRequestFactory.Type.newmsg);
		BadgeRequestFactory.sendBadgeUpdateIntent(app, 3, BadgeRequestFactory.Type.chat);
		BadgeRequestFactory.showBadgeUpdateIntent(app, BadgeRequestFactory.Type.clip, "1001");
		run(100);
		assertEquals(View.VISIBLE, dot.getVisibility());
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals("5", count.getText().toString());
		assertEquals(View.VISIBLE, frame.findViewById(R.id.btn_buble).getVisibility());
		assertEquals("3", ((TextView) chat.findViewById(R.id.cue_number)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.cue_round).getVisibility());

		// Clearing the message badge and tapping the first row hide the count, that row's cue and
		// the header dot.
		BadgeRequestFactory.clearBadgeUpdateIntent(app, BadgeRequestFactory.Type.newmsg);
		first.performClick();
		run(100);
		assertEquals(View.GONE, count.getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.cue_round).getVisibility());
		assertEquals(View.GONE, dot.getVisibility());
	}

	/** I1, B7: a sub app starts up as its own app; its main screen returns to the portal; back there leaves without asking. */
	@Test
	public void subAppReturnsToPortal() throws Exception {
		// Switches to app 100002 as a sub app before startup.
		app.reset2App("100002");
		Activity frame = launch(enter()).get();
		assertTrue(app.isAppStartupSuccess());
		assertEquals("知阅新闻", text(frame, R.id.header_title));
		View home = frame.findViewById(R.id.btn_app_home);
		assertEquals(View.VISIBLE, home.getVisibility());
		home.performClick();
		Intent portal = nextStarted();
		assertEquals(AppSquareActivity.class.getName(), portal.getComponent().getClassName());
		// The mask keeps only the two flags, so the check holds whatever other flags are set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
				portal.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		// Back in a sub app's main screen finishes it with no second press.
		StartupTest.back(frame);
		assertTrue(frame.isFinishing());
	}

	/** I1: the portal app lists, searches and bookmarks apps and opens one as a sub app; coming back leaves it. */
	@Test
	public void portalListsSearchesBookmarksAndOpensApps() throws Exception {
		// App type 3 makes the splash open the portal.
		data(server).app.setAppType(3);
		Intent square = enter();
		assertEquals(AppSquareActivity.class.getName(), square.getComponent().getClassName());
		ActivityController<AppSquareActivity> controller = launch(square);
		AppSquareActivity portal = controller.get();
		ListView list = ((PullToRefreshListView) portal.findViewById(R.id.square_list)).getRefreshableView();
		until(() -> texts(list, R.id.square_app_name).equals(Arrays.asList("100002", "100003")));

		((TextView) portal.findViewById(R.id.square_search)).setText("100003");
		// Search, show-all and show-bookmarks are called as click handlers with a null view.
		portal.onSearch(null);
		until(() -> texts(list, R.id.square_app_name).equals(Arrays.asList("100003")));
		CheckBox mark = row(list, 0).findViewById(R.id.square_app_mark);
		// After the only found row is bookmarked, show-all lists both apps again and
		// show-bookmarks lists only the marked one.
		mark.performClick();
		portal.onShowAll(null);
		until(() -> texts(list, R.id.square_app_name).size() == 2);
		portal.onShowBookmarks(null);
		assertEquals(Arrays.asList("100003"), texts(list, R.id.square_app_name));

		row(list, 0).performClick();
		// Opening an app makes it the current app id and starts its splash.
		assertEquals("100003", app.getAppId());
		assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Back on the portal after a resume, the app is no longer a sub app.
		controller.pause().resume();
		assertFalse(app.isSubApp());
	}

	/** I1: a portal of more apps than a page shows the rest from its footer. */
	@Test
	public void portalPagesOnFromItsFooter() throws Exception {
		Store.Data data = data(server);
		data.app.setAppType(3);
		// Ids from 100004 upward are added until there are 22 apps.
		for (int id = 100004; data.apps.size() < 22; id++) {
			BuildParam more = new BuildParam();
			more.setId(id);
			data.apps.add(more);
		}
		AppSquareActivity portal = AppTestSupport.<AppSquareActivity>launch(enter()).get();
		ListView list = ((PullToRefreshListView) portal.findViewById(R.id.square_list)).getRefreshableView();
		// A page shows 20 apps; clicking the adapter's last entry loads the other 2.
		until(() -> texts(list, R.id.square_app_name).size() == 20);
		row(list, list.getAdapter().getCount() - 1).performClick();
		until(() -> texts(list, R.id.square_app_name).size() == 22);
	}

	/** The screen the launcher's splash opens. */
	Intent enter() throws Exception {
		// The splash chooses the navigation screen from the app's data; its recorded intent is
		// returned unlaunched.
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		return nextStarted();
	}

	/** The screen last started for a result, with its request code checked (taken off both lists of started screens). */
	static Intent startedForResult(Activity activity, int requestCode) {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		// A start for a result is also recorded on the application's list, so the same intent is
		// dropped there too; otherwise a later nextStarted would return it.
		shadowOf(activity.getApplication()).getNextStartedActivity();
		return started.intent;
	}

	static ClipMeta column(String id, String name, int type) {
		ClipMeta clip = new ClipMeta();
		clip.setId(id);
		clip.setName(name);
		clip.setType(type);
		return clip;
	}

	/** The stand-in's data, which its answers are computed from. */
	static Store.Data data(ContentServer server) throws Exception {
		// Both fields are private, so each is made accessible before store is read from the server
		// and data from the store.
		Field store = ContentServer.class.getDeclaredField("store"), data = Store.class.getDeclaredField("data");
		store.setAccessible(true);
		data.setAccessible(true);
		return (Store.Data) data.get(store.get(server));
	}

	/** Runs the main looper's clock forward (delayed posts come due). */
	static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The list of the main screen's feed. */
	static ListView feed(Activity frame) {
		return find(frame, PullToRefreshListView.class).get(0).getRefreshableView();
	}

	/** Row i as the list's adapter makes it (with its listeners). */
	static View row(AdapterView<?> list, int i) {
		// Unlike CommunityTest's row, i is the raw adapter position, with header and footer
		// entries included.
		return list.getAdapter().getView(i, null, list);
	}

	/** The text of view id in each row the list's adapter makes. */
	static List<String> texts(AdapterView<?> list, int id) {
		List<String> texts = new ArrayList<>();
		// A list with no adapter yet gives an empty result, so it can be polled before loading.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			TextView text = row(list, i).findViewById(id);
			// Rows without the view, such as a footer, add nothing.
			if (text != null)
				texts.add(text.getText().toString());
		}
		return texts;
	}

	/** The tiles of a cube menu screen, from all its grids. */
	static List<View> tiles(Activity menu) {
		List<View> tiles = new ArrayList<>();
		// Tiles come from every grid in tree order, and within each grid in adapter order.
		for (GridView grid : find(menu, GridView.class))
			for (int i = 0; i < grid.getAdapter().getCount(); i++)
				tiles.add(row(grid, i));
		return tiles;
	}

	static List<String> tileNames(Activity menu) {
		List<String> names = new ArrayList<>();
		for (View tile : tiles(menu))
			names.add(((TextView) tile.findViewById(R.id.nav_grid_clip_name)).getText().toString());
		return names;
	}

	static <T extends View> List<T> find(Activity activity, Class<T> cls) {
		List<T> found = new ArrayList<>();
		find(activity.getWindow().getDecorView(), cls, found);
		return found;
	}

	private static <T extends View> void find(View view, Class<T> cls, List<T> found) {
		// Pre-order: the root counts and parents come before their children, so get(0) is the
		// outermost match.
		if (cls.isInstance(view))
			found.add(cls.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				find(((ViewGroup) view).getChildAt(i), cls, found);
	}
}
