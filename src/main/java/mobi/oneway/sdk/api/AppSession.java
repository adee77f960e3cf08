package mobi.oneway.sdk.api;

import android.content.Context;

import java.util.UUID;

/** One config of the SDK in the app: a new session id each time. */
public class AppSession {
    private static String id;
    private static String bundleId;

    public static void init(Context context) {
        id = UUID.randomUUID().toString();
        bundleId = context.getPackageName();
    }

    public static String getId() {
        return id;
    }

    public static String getBundleId() {
        return bundleId;
    }
}
