package mobi.oneway.sdk.core;

import org.json.JSONObject;

import java.io.File;

import mobi.oneway.sdk.data.DataStorage;

public class SdkState {
    /** Lets a second configure destroy the SDK and configure anew. */
    public static boolean allowReinit;
    /** The config of the web app created last; a restart creates it again from this. */
    public static volatile JSONObject webAppData;
    private static volatile boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setInitialized(boolean done) {
        initialized = done;
    }

    /** The page file kept in the SDK's storage, null before DataStorage.init. */
    public static String getLocalWebViewFile() {
        File directory = DataStorage.getDirectory();
        return directory == null ? null : new File(directory, "webview.html").getPath();
    }

    public static void reset() {
        initialized = false;
        webAppData = null;
    }
}
