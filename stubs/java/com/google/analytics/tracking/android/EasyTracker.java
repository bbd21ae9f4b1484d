// Stand-in for com.google.analytics.tracking.android.EasyTracker from the Google Analytics v3 SDK,
// which no Maven repository serves: only the members the app calls, and they send nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * The app-wide tracker, with the activity start and stop hooks.
 */
public class EasyTracker extends Tracker {

	private static EasyTracker instance;

	EasyTracker() {
	}

	public static EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
