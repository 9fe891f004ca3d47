package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
