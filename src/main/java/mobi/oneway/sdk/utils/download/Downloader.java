/*
 * Submits downloads to one lazily created thread, so they run one at a time in submission order.
 * shutdown interrupts the running task and drops the queued ones, and the next submit starts a new
 * thread.
 */
package mobi.oneway.sdk.utils.download;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The SDK's download thread; shutdown stops it and ends a download in progress. */
public class Downloader {
    private static ExecutorService executor;

    public static synchronized <T> Future<T> submit(Callable<T> download) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor.submit(download);
    }

    public static synchronized void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
