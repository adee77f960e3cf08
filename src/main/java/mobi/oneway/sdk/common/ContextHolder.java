/*
 * Holds the context passed to init for use across the SDK; get returns null before init.
 */
package mobi.oneway.sdk.common;

import android.content.Context;

public class ContextHolder {
    private static Context context;

    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    public static Context get() {
        return context;
    }
}
