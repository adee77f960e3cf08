/*
 * Writes messages to Android's log under one tag at debug, info, warning or error level; isDebug
 * asks the platform whether debug logging is enabled for that tag.
 */
package mobi.oneway.sdk.common.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "OnewaySdk";

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warning(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void exception(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
