/*
 * Exercises the app's background work under Robolectric: push registration, the push service's
 * polling alarm, its restart by boot and connectivity broadcasts, Wi-Fi feed prefetch, the
 * new-reply checker and the usage log. Robolectric only records started services and scheduled
 * alarms, so the push tests run the service by hand with buildService and fire its alarm through
 * the shadow AlarmManager. startedService drains the shadow's queue of started services, so each
 * call sees only starts made after the previous one.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.service.IArticleNotifyService;
import com.dormevio.zhiyue.android.service.NetworkReceiver;
import com.dormevio.zhiyue.android.service.PushService;
import com.dormevio.zhiyue.android.service.PushStat;
import com.dormevio.zhiyue.android.utils.AppSettings;
import com.dormevio.zhiyue.android.utils.bitmap.ImageCache;
import com.dormevio.zhiyue.android.view.activity.SplashActivity;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static com.dormevio.zhiyue.android.AccountTest.enc;
import static com.dormevio.zhiyue.android.AccountTest.other;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** K: push, receivers, polling and logging. */
public class ServicesTest extends AppTestSupport {

	/** Build parameters with push on, as an earlier startup cached them. */
	private void pushBuild() {
		app.getUserSettings().setBuildParam(app.getAppId(), "{\"id\":100001,\"name\":\"知阅\",\"push\":1}");
		// Caching a build parameter with push set to 1 is what puts the push state at READY, the
		// precondition of every push test here.
		assertEquals(PushStat.READY, app.getPushLoaded());
	}

	/**
	 * Drains the queue of started services and returns the last one, or null when nothing was
	 * started since the last drain; earlier entries are lost.
	 */
	private Intent startedService() {
		Intent service = shadowOf(app).getNextStartedService();
		while (service != null && shadowOf(app).peekNextStartedService() != null)
			service = shadowOf(app).getNextStartedService();
		return service;
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Runs the push service as the system does on its start, then fires the alarm it sets. */
	private void serviceThenAlarm(Intent service) {
		// Flags 0 and start id 1 mimic the first start command after create.
		Robolectric.buildService(PushService.class, service).create().startCommand(0, 1);
		// Peeking leaves the alarm in the schedule while its pending intent is sent as if its time
		// had come.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Builds the system's connectivity-change broadcast with a connected NetworkInfo of the given
	 * type, for example TYPE_WIFI or TYPE_MOBILE, under EXTRA_NETWORK_INFO.
	 */
	private static Intent connected(int type) {
		return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
						NetworkInfo.State.CONNECTED));
	}

	@Test
	public void pushRegistrationStartsThePushService() throws Exception {
		pushBuild();
		// the next start of the process
		app.onCreate();
		// Registration writes a push_service file under external storage, read as UTF-8 to check
		// that it names app id 100001 as a quoted string and the package.
		String suit = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
				".zhiyue/push_service").toPath()), StandardCharsets.UTF_8);
		assertTrue(suit, suit.contains("\"100001\"") && suit.contains(app.getPackageName()));
		// The last service started by onCreate must be the push service, addressed by the
		// IArticleNotifyService action rather than by class.
		Intent service = startedService();
		assertEquals(IArticleNotifyService.class.getName(), service.getAction());
		Robolectric.buildService(PushService.class, service).create().startCommand(0, 1);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The wake-up alarm lies 300 000 ms (five minutes) ahead; the 5000 ms tolerance absorbs
		// time spent between the start and this check.
		assertEquals(System.currentTimeMillis() + 300_000, alarm.triggerAtTime, 5000);
	}

	@Test
	public void pushAlarmPollsAndNotifies() throws Exception {
		pushBuild();
		Intent service = new Intent(app, PushService.class);
		// the first poll only notes the articles there are, and starts the service again for the next alarm
		serviceThenAlarm(service);
		// The service starting itself again shows the first poll has ended, so an empty
		// notification list here is meaningful.
		until(() -> startedService() != null);
		assertTrue(notifications().isEmpty());
		// A clip posted between the two polls is new to the second one, which announces it as a
		// single notification.
		other("api/clip/post?uid=dev2&clipId=1001&title=" + enc("新闻快讯") + "&text=" + enc("正文"));
		serviceThenAlarm(service);
		until(() -> notifications().size() == 1);
		Notification n = notifications().get(0);
		assertEquals("新闻快讯", n.extras.getString(Notification.EXTRA_TITLE));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(SplashActivityFactory.getArticleJson(open).contains("新闻快讯"));
		// notices switched off: the alarm stops the service and shows nothing
		other("api/clip/post?uid=dev2&clipId=1001&title=" + enc("又一条") + "&text=x");
		app.getUserSettings().setReceiveNotification(false);
		serviceThenAlarm(service);
		// Waiting for the stop proves the alarm was handled; the count staying at 1 shows the
		// second clip was not announced.
		until(() -> shadowOf(app).getNextStoppedService() != null);
		assertEquals(1, notifications().size());
	}

	@Test
	public void pushRestartsAfterBootOrConnectivity() throws Exception {
		pushBuild();
		// Drains any service started so far, so the next startedService call returns only what the
		// boot broadcast starts.
		startedService();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		run(50);
		assertEquals(IArticleNotifyService.class.getName(), startedService().getAction());
		// the push service runs here: a connection re-arms its alarm for 8 s
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, PushService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		app.sendBroadcast(connected(ConnectivityManager.TYPE_MOBILE));
		run(50);
		// The 2000 ms tolerance covers run(50) and the time between scheduling and this check.
		assertEquals(System.currentTimeMillis() + 8000, alarms().getNextScheduledAlarm().triggerAtTime, 2000);
	}

	@Test
	public void wifiPrefetchesTheFeedWhileIdle() throws Exception {
		// setup() leaves the login screen resumed, so the app counts as in use during the first
		// Wi-Fi broadcast.
		ActivityController<VipLoginActivity> screen = Robolectric.buildActivity(VipLoginActivity.class).setup();
		// called directly: a broadcast would also reach the push receiver, which ends its process when push is off
		NetworkReceiver receiver = null;
		for (ShadowApplication.Wrapper r : shadowOf(app).getRegisteredReceivers())
			if (r.broadcastReceiver instanceof NetworkReceiver)
				receiver = (NetworkReceiver) r.broadcastReceiver;
		// the last prefetch was more than 30 minutes ago
		ReflectionHelpers.setField(receiver, "lastAccessTime", 0L);
		receiver.onReceive(app, connected(ConnectivityManager.TYPE_WIFI));
		run(300);
		assertNull("in use: nothing fetched", app.getZhiyueModel().getUserFeedManager().getData());
		// Pausing the only screen makes the app idle; a Wi-Fi connection may now prefetch, a
		// mobile one still may not.
		screen.pause();
		receiver.onReceive(app, connected(ConnectivityManager.TYPE_MOBILE));
		run(300);
		assertNull("not Wi-Fi: nothing fetched", app.getZhiyueModel().getUserFeedManager().getData());
		receiver.onReceive(app, connected(ConnectivityManager.TYPE_WIFI));
		until(() -> app.getZhiyueModel().getUserFeedManager().getData() != null);
		assertEquals(3, app.getZhiyueModel().getUserFeedManager().getData().size());
		// the feed's pictures come with it, the articles' covers among them
		File cover = new ImageCache(app.getSystemManager().getAppImageDir()).getDiskCacheFile(
				ZhiyueUrl.genImageUrlString("img-a1", 0, 0));
		until(cover::exists);
	}

	@Test
	public void newMessagePollingStopsOnHomeKey() throws Exception {
		// Replies are checked for a logged-in user, so the reader logs in before the checker
		// starts.
		app.getZhiyueModel().login("reader", "zhiyue123", app.appStartupArgs(), app.isNav());
		VipCenterActivity center = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
		app.startNewMessageChecker();
		run(300);
		other("api/article/comment?uid=dev2&articleId=p2&text=" + enc("第一条"));
		// the checker polls every minute while a screen is in use
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		until(() -> text(center, R.id.getReplysCount).equals("1条新回复"));
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		other("api/article/comment?uid=dev2&articleId=p2&text=" + enc("第二条"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		run(500);
		// A minute passed and a second comment was posted after the home key, yet the label still
		// reads one reply, so no poll ran.
		assertEquals("1条新回复", text(center, R.id.getReplysCount));
	}

	@Test
	public void usageLogOfColumnsPostedOnHomeKey() throws Exception {
		// The launcher opens the splash, and the main frame it starts is launched on the next
		// line.
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Activity frame = launch(nextStarted()).get();
		ListView menu = frame.findViewById(R.id.menu_list);
		until(() -> menu.getAdapter().getCount() == 6);
		// Opening entry 1 and then entry 0 logs enter 1002, exit 1002 and enter 1001 as
		// tab-separated fields in usage.log.
		menu.getAdapter().getView(1, null, menu).performClick();
		menu.getAdapter().getView(0, null, menu).performClick();
		File log = new File(app.getSystemManager().getAppCacheDir(), AppSettings.CACHE_USERLOG_DIR + "/usage.log");
		String lines = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(lines, lines.contains("\tcolumn\tenter\t1002\t") && lines.contains("\tcolumn\texit\t1002\t")
				&& lines.contains("\tcolumn\tenter\t1001\t"));
		// the home key logs the suspend and posts the whole log to the server, which empties it
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		until(() -> !log.exists());
	}
}
