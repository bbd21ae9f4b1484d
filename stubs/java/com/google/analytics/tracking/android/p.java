// Stand-in for com.google.analytics.tracking.android.p, the obfuscated name of EasyTracker in the
// Google Analytics v3 SDK jar, which no Maven repository serves. The activities call it by these
// names: a(Context) is getInstance, a(Activity) is activityStart and b(Activity) is activityStop.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * EasyTracker under its obfuscated names.
 */
public class p extends EasyTracker {

	private static final p instance = new p();

	public static p a(Context context) {
		return instance;
	}

	public void a(Activity activity) {
		activityStart(activity);
	}

	public void b(Activity activity) {
		activityStop(activity);
	}
}
