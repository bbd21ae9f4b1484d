package com.gardalio.mobile.android.util;

import android.util.Log;

/**
 * Wrapper class that handles logging for the app.
 */
public class AppLog {
    private static final String TAG = "Bluefern";
    private static final int MAX_LOG_MESSAGE_LENGTH = 4000;


    /**
     * Write log level of DEBUG
     *
     * @param message the message to write to the log
     */
    public static void logDebug(String message) {
        logMessage(Log.DEBUG, message, null);
    }
    
    /**
     * Write log level of DEBUG. <p><b>Note:</b> The first arg is the message. Subsequent args are used as format
     * arguments for the message.</p>
     *
     * @param message the message to write to the log
     */
	public static void logDebug(String message, Object... messageStrings) {
		logMessage(Log.DEBUG, message, null, messageStrings);
	}

    /**
     * Write log level of DEBUG
     *
     * @param message the message to write to the log
     */
    public static void logDebug(String message, Throwable throwable) {
        logMessage(Log.DEBUG, message, throwable);
    }

    /**
     * Write log level of INFO
     *
     * @param message the message to write to the log
     */
    public static void logInfo(String message) {
        logMessage(Log.INFO, message, null);
    }

	/**
	 * Write log level of INFO. <p><b>Note:</b> The first arg is the message. Subsequent args are used as format
	 * arguments for the message.</p>
	 *
	 * @param message the message to write to the log
	 */
	public static void logInfo(String message, Object... messageStrings) {
		logMessage(Log.INFO, message, null, messageStrings);
	}

    /**
     * Write log level of ERROR
     *
     * @param message the message to write to the log
     */
    public static void logError(String message) {
        logMessage(Log.ERROR, message, null);
    }

    /**
     * Write log level of ERROR. <p><b>Note:</b> The first arg is the message. Subsequent args are used as format
     * arguments for the message.</p>
     *
     * @param message the message to write to the log
     */
    public static void logError(String message, Object... messageStrings) {
        logMessage(Log.ERROR, message, null, messageStrings);
    }

    /**
     * Write log level of ERROR
     *
     * @param message the message to write to the log
     */
    public static void logError(String message, Throwable throwable) {
        logMessage(Log.ERROR, message, throwable);
    }

    /**
     * Write log level of ERROR. <p><b>Note:</b> The first arg is the message. Subsequent args are used as format
     * arguments for the message.</p>
     *
     * @param message the message to write to the log
     */
    public static void logError(String message, Throwable throwable, Object... messageStrings) {
        logMessage(Log.ERROR, message, throwable, messageStrings);
    }

    /**
     * Handles logging with the App specific tag. Only ERROR level messages are written.
     *
     * @param level       the log level. Can be Log.DEBUG, Log.INFO, Log.ERROR etc. See {@link android.util.Log} for more.
     * @param message     the raw message to write to the log
     * @param messageArgs optional: raw string arguments to format message with if message is a string with '%s'
     */
    private static void logMessage(int level, String message, Throwable throwable, Object... messageArgs) {
        // Everything below ERROR is dropped here, so the debug and info overloads produce no
        // output.
        if (level == Log.ERROR) {
            // If no message args specified, it is assumed message does not contain format parameters from String.format()
            // and will just be logged as is
            if ((messageArgs != null) && (messageArgs.length >= 1)) {
                // A message without its own placeholder gets a single trailing ": %s", so only the
                // first arg is formatted and any further ones are ignored.
                message = String.format(message.contains("%s") ? message : message + ": %s", messageArgs);
            }

            // Splitting big messages into smaller chunks
            int msgLength = message.length();
            // Chunking uses ceiling division: 9000 characters give 2 full chunks plus 1 partial,
            // so 3 writes of 4000, 4000 and 1000 characters.
            int chunkCount = msgLength / MAX_LOG_MESSAGE_LENGTH;
            if (msgLength % MAX_LOG_MESSAGE_LENGTH > 0) {
                chunkCount++;
            }

            // An empty message gives zero chunks, so nothing is written and the throwable is not
            // logged either.
            for (int i = 0; i < chunkCount; i++) {
                int startIdx = i * MAX_LOG_MESSAGE_LENGTH;
                int endIdx = (i + 1) * MAX_LOG_MESSAGE_LENGTH;
                if (endIdx > msgLength) {
                    endIdx = msgLength;
                }
                writeLog(level, TAG, message.substring(startIdx, endIdx), throwable);
            }
        }
    }

    private static void writeLog(int level, String tag, String message, Throwable throwable) {
        // Only the ERROR case can be reached under this guard; the other cases are kept for
        // completeness.
        if (level == Log.ERROR) {
            switch (level) {
                case Log.DEBUG:
                    if (throwable == null) {
                        Log.d(TAG, message);
                    } else {
                        Log.d(TAG, message, throwable);
                    }
                    break;
                case Log.INFO:
                    if (throwable == null) {
                        Log.i(TAG, message);
                    } else {
                        Log.i(TAG, message, throwable);
                    }
                    break;
                case Log.ERROR:
                    if (throwable == null) {
                        Log.e(TAG, message);
                    } else {
                        Log.e(TAG, message, throwable);
                    }
                    break;
                default:
                    // Publish an error log message if the log level was not specified when calling this method
                    Log.e(TAG, String.format("Unknown logging level specified for log message: %s", message), throwable);
                    break;
            }
        }
    }
}
