// Stand-in for Umeng's ad exchange SDK class com.umeng.xp.view.ExchangeViewManager: it shows no ads.
package com.umeng.xp.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.umeng.xp.controller.ExchangeDataService;

public class ExchangeViewManager {

	public ExchangeViewManager(Activity activity, ExchangeDataService service) {
	}

	/**
	 * Adds nothing here, while the SDK puts ads into the given view.
	 */
	public void addView(int type, View view, Drawable icon) {
	}
}
