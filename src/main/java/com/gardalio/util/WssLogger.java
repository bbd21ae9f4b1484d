/*
 * Writes messages to the Android log under the tag "WSS". The debug and error methods both route
 * through one private log method. Only messages that arrive with the error level are written.
 */
package com.gardalio.util;

import android.util.Log;

public class WssLogger {

	public static void debug(String msg) {
		log(Log.DEBUG, msg, null);
	}

	public static void error(String msg) {
		log(Log.ERROR, msg, null);
	}

	public static void error(String msg, Throwable ex) {
		log(Log.ERROR, msg, ex);
	}

	private static void log(int level, String msg, Throwable ex) {
		final String TAG = "WSS";
		// only error messages are written to the log
		if (level == Log.ERROR) {
			// Picks the Log call for the level and uses the overload with the throwable when one
			// is given.
			switch (level) {
			case Log.DEBUG:
				if (ex == null) {
					Log.d(TAG, msg);
				} else {
					Log.d(TAG, msg, ex);
				}
				break;
			case Log.INFO:
				if (ex == null) {
					Log.i(TAG, msg);
				} else {
					Log.i(TAG, msg, ex);
				}
				break;
			case Log.ERROR:
				if (ex == null) {
					Log.e(TAG, msg);
				} else {
					Log.e(TAG, msg, ex);
				}
				break;
			default:
				// Any other level is written as an error with the message wrapped.
				Log.e(TAG,
						String.format("Unknown logging level specified for log message: %s", msg),
						ex);
			}
		}
	}
}
