// Stand-in for com.google.analytics.tracking.android.MapBuilder from the Google Analytics v3 SDK,
// which no Maven repository serves: only the members the app calls.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the field map of one hit; here an empty one, as the stand-in Tracker sends nothing.
 */
public class MapBuilder {

	public static MapBuilder createAppView() {
		return new MapBuilder();
	}

	public Map<String, String> build() {
		return new HashMap<String, String>();
	}
}
