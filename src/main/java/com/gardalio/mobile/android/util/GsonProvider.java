/*
 * Hands out one shared Gson with default settings, built when the class loads.
 */
package com.gardalio.mobile.android.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonProvider {
	private static Gson gson = new GsonBuilder().create();
	
	public static Gson getGson(){
		return gson;
	}

}
