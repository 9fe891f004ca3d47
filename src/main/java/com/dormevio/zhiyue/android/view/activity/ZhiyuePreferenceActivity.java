/*
 * Preference-screen counterpart of ZhiyueActivity with the same toast helpers, ActivityManager
 * registration and app-in-use flags. It applies the theme before super.onCreate and reports
 * lifecycle and errors through MobclickAgent instead of ZhiyueEventTrace.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.service.NetworkReceiver;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.umeng.analytics.MobclickAgent;

public class ZhiyuePreferenceActivity extends PreferenceActivity {
	protected void notice(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	protected void notice(int msgId) {
		Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before the preference screen builds its content view.
		ZhiyueApplication app = (ZhiyueApplication) getApplication();        
        setTheme(app.getThemeRes());
		super.onCreate(savedInstanceState);
		// Turns on MobclickAgent error reporting for this activity.
		MobclickAgent.onError(this);
		ActivityManager.getInstance().add(this);		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().remove(this);
	}
	
	protected void onResume() {
		super.onResume();
		// Resume and pause keep the shared in-use flags matched to whether this screen is in the
		// foreground.
		NetworkReceiver.setAppInuse(true);
		((ZhiyueApplication)getApplication()).setAppInUse(true);
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		NetworkReceiver.setAppInuse(false);
		((ZhiyueApplication)getApplication()).setAppInUse(false);
		MobclickAgent.onPause(this);
	}
}
