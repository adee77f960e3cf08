/*
 * Static settings shared across the SDK: the config address, with a default that setConfigUrl can
 * replace, plus the app id, the application context and the activity that launches the ad screen.
 * These are plain static fields without synchronisation, and each getter returns whatever was last
 * set, or null before the first set.
 */
package mobi.oneway.sdk.core;

import android.app.Activity;
import android.content.Context;

public class SdkProperties {
    private static String configUrl = "https://ads.oneway.mobi/webview/2.1.3/release/config.json";
    private static String appId;
    private static Context applicationContext;
    private static Activity activity;

    /** Where the config is loaded from. */
    public static String getConfigUrl() {
        return configUrl;
    }

    public static void setConfigUrl(String url) {
        configUrl = url;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    /** The activity that shows the ad screen. */
    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity showing) {
        activity = showing;
    }
}
