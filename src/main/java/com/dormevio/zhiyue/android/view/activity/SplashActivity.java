/*
 * Splash screen that, from tryEnter, starts SplashInitTask and opens the main screen when the task
 * reports back. In parallel, setDelayFinishSplash loads local clips to choose a timeout, and
 * onTimeoutEnterMain opens the main screen anyway once it expires. The timer acts only if
 * ActivityManager still holds this activity. onDestroy cancels the init task so its callback
 * doesn't run after the screen is gone.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.LocalAppClipLoader;
import com.dormevio.zhiyue.android.view.ayncio.SplashInitTask;

public class SplashActivity extends SplashActivityBase {

	private static final String TAG = "SplashActivity";
	protected SplashInitTask splashInitTask;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the callback from opening the main screen after this activity is
		// destroyed.
		if ((splashInitTask != null) && !splashInitTask.isCancelled())
			splashInitTask.cancel(true);
	}

	protected void enterMain() {
		String articleJson = SplashActivityFactory.getArticleJson(getIntent());
		String draft = SplashActivityFactory.getDraft(getIntent());
		// Passes the article JSON and draft carried by the launching Intent on to the main screen.
		MainActivityFactory.supperStart(getActivity(), application, null, false, articleJson, draft);
		getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	protected void tryEnter() {
		Log.d(TAG, "tryEnter");
		findViewById(R.id.hint).setVisibility(View.GONE);
		initWatermark();
		showLoading();
		loginButton.setVisibility(View.GONE);

		// The timeout starts before the init task, so it covers the whole initialization.
		setDelayFinishSplash();
		splashInitTask = new SplashInitTask(getActivity(), application).setCallback(new SplashInitTask.Callback() {
			@Override
			public void handle(SplashInitTask.Result result) {
				enterMain();
				finish();
			}

			@Override
			public void doInBackgroundOnStartupFailed() {

			}

			@Override
			public void doInBackgroundBeforeAppStartup() {
				// A sub app starts up only with its build parameters (SplashInitTask).
				if (application.isSubApp()) {
					try {
						application.getZhiyueModel().loadBuildParam(ExcuteType.LOCAL_FIRST);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		splashInitTask.execute();
	}

	@Override
	protected boolean isSubMain() {
		return false;
	}

	@Override
	protected void setDelayFinishSplash() {
		new LocalAppClipLoader(application).setCallback(new LocalAppClipLoader.Callback() {
			@Override
			public void handle(ClipMetaList clips, Exception ex) {
				// If local clips load, the fallback waits 1 s; otherwise it waits 60 s (60 * 1000
				// ms).
				long delay = clips != null ? 1000 : 60 * 1000;
				onTimeoutEnterMain(delay);
			}
		}).execute();
	}

	protected void onTimeoutEnterMain(long delay) {
		(new Handler()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// Proceeds only when containAndRemove reports this activity still registered;
				// otherwise the main screen was already started and the timer only logs.
				if (ActivityManager.getInstance().containAndRemove(SplashActivity.this)) {
					Log.d(TAG, "Splash timeout");
					// Marks startup as failed and records a trace event, but still opens the main
					// screen with the saved article and draft.
					application.setAppStartupSuccess(false);
					ZhiyueEventTrace.startException(getActivity(), "splash time out");
					MainActivityFactory.supperStart(getActivity(), application, null, false, getArticleJson(),
							getDraft());
					getActivity().finish();
				} else {
					Log.d(TAG, "already start");
				}
			}
		}, delay);
	}

	@Override
	protected void init() {
		super.init();
		setBackGround();
		initWatermark();
		checkVipLogic();
	}

	@Override
	public boolean onKeyDownImpl(int keyCode, android.view.KeyEvent event) {
		boolean ret = false;

		// Only a back key press-down is handled, exiting through the application and consuming the
		// event; every other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			application.finish(this);
			ret = true;
		}
		return ret;
	}

}
