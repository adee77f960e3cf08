/*
 * Reports whether an activity can still be used, and whether a network connection is up.
 */
package cn.m4399.support;

import android.app.Activity;

public final class DeviceUtils {
    public static boolean isActivityAlive(Activity activity) {
        // False for a null activity or one that is finishing or already destroyed.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isConnected();
    }
}
