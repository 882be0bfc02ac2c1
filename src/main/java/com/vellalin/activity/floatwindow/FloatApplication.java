/*
 * Holds, as process-wide statics, the logged-in user and one shared list of the SDK's open
 * screens, so that exit can finish them all at once and can also end the process.
 */
package com.vellalin.activity.floatwindow;

import android.app.Activity;

import com.vellalin.to.UserTO;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the logged-in user and the float screens that are open, so that they can be closed
 * together.
 */
public class FloatApplication {
	/**
	 * Other classes set and read this directly. It stays null until a login sets it, and the tests
	 * reset it to null.
	 */
	public static UserTO user;

	private static FloatApplication instance;

	private List<Activity> activityList = new LinkedList<Activity>();

	public static synchronized FloatApplication getInstance() {
		if (instance == null) {
			instance = new FloatApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public List<Activity> getActivityList() {
		return activityList;
	}

	/**
	 * Finishes every tracked screen; with exitApp the process ends too.
	 */
	public void exit(boolean exitApp) {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
		if (exitApp) {
			System.exit(0);
		}
	}
}
