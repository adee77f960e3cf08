package cn.m4399.support;

import android.util.Log;

/**
 * Formats with String.format and logs under one tag.
 */
public final class Logger {
    private static final String TAG = "m4399ad";

    public static void v(String format, Object... args) {
        Log.v(TAG, String.format(format, args));
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }
}
