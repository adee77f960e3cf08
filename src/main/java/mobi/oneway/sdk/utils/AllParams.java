/*
 * Builds the encoded query string from the app id, session id, bundle id, OS API level and SDK
 * version on the first get, then returns the cached string until reset clears it. Values set after
 * the first build are not seen until reset, so AppSession.init and setAppId should come before the
 * first get.
 */
package mobi.oneway.sdk.utils;

import android.net.Uri;
import android.os.Build;

import mobi.oneway.sdk.api.AppSession;
import mobi.oneway.sdk.core.SdkProperties;

/** The app and device parameters sent with the config request, gathered once per config. */
public class AllParams {
    private static String params;

    public static synchronized String get() {
        if (params == null) {
            params = new Uri.Builder()
                    .appendQueryParameter("appId", SdkProperties.getAppId())
                    .appendQueryParameter("sessionId", AppSession.getId())
                    .appendQueryParameter("bundleId", AppSession.getBundleId())
                    .appendQueryParameter("osVersion", String.valueOf(Build.VERSION.SDK_INT))
                    .appendQueryParameter("sdkVersion", "2.1.3")
                    .build().getEncodedQuery();
        }
        return params;
    }

    public static synchronized void reset() {
        params = null;
    }
}
