package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.model.meta.push.PushIntent;
import com.dormevio.zhiyue.android.model.meta.push.PushTypeEnum;
import com.dormevio.zhiyue.android.service.ArticleInfoLoader;
import com.dormevio.zhiyue.android.service.PushAlarmReceiver;
import com.dormevio.zhiyue.android.service.PushService;
import com.dormevio.zhiyue.android.service.PushWifiReceiver;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.SplashActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivity;
import com.dormevio.zhiyue.android.view.activity.draft.DraftActivity;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.server.Store;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import static com.dormevio.zhiyue.android.NavigationTest.later;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartupTest extends AppTestSupport {

	@Test
	public void launcherOpensMainScreenWithFeed() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = launch(launcher).get();
		Intent main = nextStarted();
		assertEquals(MainFrameActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertTrue(app.isAppStartupSuccess());
		Activity frame = launch(main).get();
		run(1000);
		assertEquals("知阅", text(frame, R.id.header_title));
	}

	/** A2: a startup that does not answer is overtaken by the timer, and its late end starts nothing. */
	@Test
	public void splashTimeoutOpensMainOnce() throws Exception {
		try (ServerSocket silent = silence()) {
			Activity splash = launch(launcher()).get();
			Intent[] main = new Intent[1];
			long start = SystemClock.uptimeMillis();
			until(() -> {
				later(1000);
				return (main[0] = shadowOf(app).getNextStartedActivity()) != null;
			});
			// the app's own columns (asset raw/columns) count as columns at hand: the timer is short
			assertTrue(SystemClock.uptimeMillis() - start < 60000);
			assertEquals(MainFrameActivity.class.getName(), main[0].getComponent().getClassName());
			assertFalse(app.isAppStartupSuccess());
			assertTrue(splash.isFinishing());
			silent.close();
			finished(splash);
		}
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A3: no user from the server (asked again after a failure) shows the login; back from it, or with a user, enters. */
	@Test
	public void vipSplashAsksLoginWithoutUser() throws Exception {
		app.getUserSettings().setBuildParam(app.getAppId(), "{\"id\":100001,\"name\":\"知阅\",\"appType\":2}");
		AtomicInteger asked = new AtomicInteger();
		HttpServer none = fake(x -> x.sendResponseHeaders(asked.getAndIncrement() == 0 ? 500 : 200, -1));
		try {
			Activity splash = launch(launcher()).get();
			View login = splash.findViewById(R.id.btn_login);
			until(() -> login.getVisibility() == View.VISIBLE);
			assertEquals(View.VISIBLE, splash.findViewById(R.id.hint).getVisibility());
			assertEquals(View.GONE, splash.findViewById(R.id.watermark).getVisibility());
			login.performClick();
			Intent loginScreen = NavigationTest.startedForResult(splash, 1);
			assertEquals(VipLoginActivity.class.getName(), loginScreen.getComponent().getClassName());

			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
			shadowOf(splash).receiveResult(loginScreen, 2, null);
			assertEquals(MainFrameActivity.class.getName(), nextStarted().getComponent().getClassName());
		} finally {
			none.stop(0);
		}
		// the user of that startup is now known: the splash enters at once
		assertTrue(app.isVipSystem());
		Activity splash = launch(launcher()).get();
		assertEquals(MainFrameActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(View.GONE, splash.findViewById(R.id.btn_login).getVisibility());
	}

	/** A3: the server gives a VIP-system app's fresh device no user, so the login shows; a logged-in VIP enters. */
	@Test
	public void vipSplashGatesFreshDeviceUntilLogin() throws Exception {
		data().app.setAppType(2);
		app.getUserSettings().setBuildParam(app.getAppId(), "{\"id\":100001,\"name\":\"知阅\",\"appType\":2}");
		Activity splash = launch(launcher()).get();
		until(() -> splash.findViewById(R.id.btn_login).getVisibility() == View.VISIBLE);
		// a first use also logs the device out
		until(() -> app.getZhiyueModel().getUser() != null);
		app.getZhiyueModel().login("reader", "zhiyue123", app.appStartupArgs(), app.isNav());
		assertEquals(MainFrameActivity.class.getName(), enter(launcher()).getComponent().getClassName());
	}

	/** A4: back on the splash closes the app before the main screen opens. */
	@Test
	public void backOnSplashExits() throws Exception {
		Activity splash;
		try (ServerSocket silent = silence()) {
			splash = launch(launcher()).get();
			back(splash);
			assertTrue(splash.isFinishing());
		}
		finished(splash);
		later(61000);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A4: on the main screen back first closes the menu, then asks, then exits. */
	@Test
	public void backTwiceOnMainExits() throws Exception {
		Activity frame = launch(enter(launcher())).get();
		frame.findViewById(R.id.btn_header_left).performClick();
		back(frame);
		assertNotEquals("再按一次退出程序", toast());
		back(frame);
		assertEquals("再按一次退出程序", toast());
		assertFalse(frame.isFinishing());
		back(frame);
		assertTrue(frame.isFinishing());
	}

	/** A5, L1: a pushed article, a pushed column and a draft reach their screens after start-up, once. */
	@Test
	public void attachedJumpOpensArticleClipOrDraft() throws Exception {
		PushIntent push = new PushIntent();
		push.setInfo(new ArticleInfoLoader(app.getZhiyueModel()).getArticleJson("a5"));
		Activity frame = launch(enter(SplashActivityFactory.buildIntent(app, JsonWriter.writeValue(push), null))).get();
		later(200);
		Intent article = nextStarted();
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("手机电池寿命的五个误区", ArticleActivityFactory.getInputAtom(article).getArticle().getTitle());
		assertNull(MainActivityFactory.readMeta(frame, null, app).getArticleJson());

		// the server's column ids are not numbers, as a pushed column id is: give one a number
		Store.Data data = data();
		data.columns.get(1).setId("2002");
		for (Store.Item item : data.articles)
			if ("1002".equals(item.clip))
				item.clip = "2002";
		push.setType(PushTypeEnum.qmid.ordinal());
		push.setInfo("2002");
		frame = launch(enter(SplashActivityFactory.buildIntent(app, JsonWriter.writeValue(push), null))).get();
		later(200);
		assertEquals("科技", text(frame, R.id.header_title));
		ListView feed = NavigationTest.feed(frame);
		until(() -> NavigationTest.texts(feed, R.id.article_item_title).equals(Arrays.asList("手机电池寿命的五个误区",
				"家用路由器怎么放信号最好", "新款电子书阅读器评测")));

		frame = launch(enter(SplashActivityFactory.buildIntent(app, null, "article"))).get();
		later(200);
		assertEquals(DraftActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(MainActivityFactory.readMeta(frame, null, app).getDraft());
	}

	/** L2-L4: the system reaches the push service and receivers through the manifest. */
	@Test
	public void systemEntryPointsResolve() {
		assertEquals(SplashActivity.class.getName(), launcher().getComponent().getClassName());
		assertEquals(PushService.class.getName(), app.getPackageManager().queryIntentServices(
				new Intent("com.dormevio.zhiyue.android.service.IArticleNotifyService"), 0).get(0).serviceInfo.name);
		for (String action : new String[] { Intent.ACTION_BOOT_COMPLETED, "android.net.conn.CONNECTIVITY_CHANGE" })
			assertEquals(PushWifiReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(
					new Intent(action), 0).get(0).activityInfo.name);
		assertEquals(PushAlarmReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(
				new Intent(app, PushAlarmReceiver.class), 0).get(0).activityInfo.name);
	}

	Intent launcher() {
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** The screen the splash of this intent opens. */
	Intent enter(Intent splash) throws Exception {
		launch(splash);
		return nextStarted();
	}

	Store.Data data() throws Exception {
		return NavigationTest.data(server);
	}

	/** A server of the given answers, set as the proxy. */
	static HttpServer fake(HttpHandler answer) throws Exception {
		HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fake.createContext("/", x -> {
			answer.handle(x);
			x.close();
		});
		fake.start();
		System.setProperty("http.proxyPort", String.valueOf(fake.getAddress().getPort()));
		return fake;
	}

	/** A server that takes requests and never answers (until closed), set as the proxy. */
	static ServerSocket silence() throws Exception {
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		return silent;
	}

	/** The back key pressed and let go. */
	static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Waits for the splash's startup task to end. */
	static void finished(Activity splash) throws Exception {
		Field f = SplashActivity.class.getDeclaredField("splashInitTask");
		f.setAccessible(true);
		AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) f.get(splash);
		until(() -> task.getStatus() == AsyncTask.Status.FINISHED);
	}
}
