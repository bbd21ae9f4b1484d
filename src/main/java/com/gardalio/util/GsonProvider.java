/*
 * Lazily creates one Gson on first request and returns that instance afterward.
 */
package com.gardalio.util;

import com.google.gson.Gson;

public final class GsonProvider {
	private static Gson gsonInstance;

	public static Gson getGson() {
		if (gsonInstance == null) {
			gsonInstance = new Gson();
		}

		return gsonInstance;
	}
}
