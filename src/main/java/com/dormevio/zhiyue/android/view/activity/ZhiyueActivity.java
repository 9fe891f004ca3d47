/*
 * Common base activity: each instance registers with ActivityManager on create and unregisters on
 * destroy, sets the heap target and applies the application's theme. On resume and pause it sets
 * the app-in-use flag on both NetworkReceiver and the application and reports the change to
 * ZhiyueEventTrace.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.service.NetworkReceiver;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ActivityManager;

import dalvik.system.VMRuntime;

public abstract class ZhiyueActivity extends Activity {
	static final String TAG = "ZhiyueActivity";
	/**
	 * Target heap utilization given to VMRuntime in onCreate.
	 */
	static final float TARGET_HEAP_UTILIZATION = 0.75f;
	
	protected void notice(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	protected void notice(int msgId) {
		Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().add(this);

        VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
        ZhiyueApplication app = (ZhiyueApplication) getApplication();
        
        // The theme is set after super.onCreate but before any subclass calls setContentView, so
        // views inflated later use it.
        setTheme(app.getThemeRes());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().remove(this);
	}
	
	protected void onResume() {
		super.onResume();
		NetworkReceiver.setAppInuse(true);
		((ZhiyueApplication)getApplication()).setAppInUse(true);
		ZhiyueEventTrace.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		NetworkReceiver.setAppInuse(false);
		((ZhiyueApplication)getApplication()).setAppInUse(false);
		ZhiyueEventTrace.onPause(this);
	}
	
	/**
	 * Returns this activity, so anonymous inner classes in subclasses can reach it, as the login
	 * click listener in SplashActivityBase does.
	 */
	protected Activity getActivity() {
		return this;
	}
}
