/*
 * Reads the active network from the system connectivity service to answer connectivity and type
 * queries.
 */
package cn.m4399.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when the device has no active network. Both callers handle that case.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static String getNetworkType() {
        NetworkInfo info = activeNetwork();
        // Returns the platform's type name, such as "WIFI" or "MOBILE", or "NONE" without an
        // active network.
        return info == null ? "NONE" : info.getTypeName();
    }
}
