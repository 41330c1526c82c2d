package com.torbetor.app.android.ifa;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps the app's open activities, so that all of them can be finished at once.
 */
public class ActivityManager {

	private static ActivityManager activityManager = null;
	private ArrayList<Activity> activityList = new ArrayList<Activity>();

	public static ActivityManager getInstance() {
		if (activityManager == null) {
			activityManager = new ActivityManager();
		}
		return activityManager;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
