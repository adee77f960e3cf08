/*
 * Runs work on the main thread, directly when already on it, or on a lazily created cached pool;
 * shutdown stops that pool, and a later runInBackground creates a new one.
 */
package mobi.oneway.sdk.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static ExecutorService background;

    /** Runs at once on the UI thread, else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        // Comparing loopers identifies the main thread; a thread without a looper gets null and so
        // posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static synchronized void runInBackground(Runnable runnable) {
        if (background == null) {
            background = Executors.newCachedThreadPool();
        }
        background.execute(runnable);
    }

    public static synchronized void shutdown() {
        if (background != null) {
            background.shutdownNow();
            background = null;
        }
    }
}
