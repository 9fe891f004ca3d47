package com.dormevio.zhiyue.android.view;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open activities of the app, registered from onCreate to onDestroy.
 */
public class ActivityManager {

	private static final ActivityManager instance = new ActivityManager();

	/**
	 * Duplicates are allowed; remove takes out the first match only.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityManager getInstance() {
		return instance;
	}

	public synchronized void add(Activity activity) {
		activities.add(activity);
	}

	public synchronized void remove(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * True for the first caller only: the activity is removed at once.
	 */
	public synchronized boolean containAndRemove(Activity activity) {
		// List.remove reports whether the activity was present, so a second call gives false.
		return activities.remove(activity);
	}

	/**
	 * Finishes every open activity and forgets them.
	 */
	public synchronized void finishAll() {
		// finish only schedules destruction, so a remove from onDestroy does not run inside this
		// loop.
		for (Activity activity : activities)
			activity.finish();
		activities.clear();
	}
}
