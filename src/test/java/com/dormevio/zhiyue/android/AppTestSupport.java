package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every app test stands on: the server stand-in in-process, reached through the JVM's proxy setting, the
 * application from the manifest, and the main looper run with the app's background tasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	protected ContentServer server;
	protected ZhiyueApplication app;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, so tests never clash over a fixed one; the real
		// port is read back below.
		server = ContentServer.start(0);
		// Only plain http requests follow these properties (https uses its own), and they send
		// every such request from the app to this server whatever its host.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		app = (ZhiyueApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper (and so the results of background tasks) for a while. */
	public static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			// idle() runs only what is already queued, and the sleep gives background threads time
			// to post their results; do-while runs at least once even for 0 ms.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until the condition holds, or fails after 20 s. */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// A null from the condition counts as false; an exception from it ends the wait at once.
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached");
			run(20);
		}
	}

	/** The next screen the app starts, waiting for it. */
	public Intent nextStarted() throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity consumes the intent, so it is kept in the array for the return.
		until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the screen an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> launch(Intent intent) throws Exception {
		// The intent must name its component; an implicit one fails here.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	public static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		return ((TextView) view).getText().toString();
	}

	public static String toast() {
		// Null until some toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}
}
