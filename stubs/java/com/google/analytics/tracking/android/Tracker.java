// Stand-in for com.google.analytics.tracking.android.Tracker from the Google Analytics v3 SDK,
// which no Maven repository serves: only the members the app calls, and they send nothing.
package com.google.analytics.tracking.android;

import java.util.Map;

/**
 * Holds the hit fields and sends hits; here both do nothing.
 */
public class Tracker {

	public void set(String key, String value) {
	}

	public void send(Map<String, String> params) {
	}
}
