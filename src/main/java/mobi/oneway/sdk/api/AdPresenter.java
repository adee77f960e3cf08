/*
 * Runs oneway_show with the options in the web app's page, then blocks the calling thread until
 * the page's bridge reports acceptance or ten seconds pass. On acceptance it launches
 * BaseAdShowActivity on the UI thread in the requested orientation. A close from the page reaches
 * the placement's monitor along with the tag stored at show time, and finishes the current ad
 * screen.
 */
package mobi.oneway.sdk.api;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mobi.oneway.sdk.OnewayAdCloseType;
import mobi.oneway.sdk.base.AdMonitor;
import mobi.oneway.sdk.common.util.ThreadUtils;
import mobi.oneway.sdk.core.PlacementManager;
import mobi.oneway.sdk.core.SdkProperties;
import mobi.oneway.sdk.data.DataCache;
import mobi.oneway.sdk.webapp.WebViewApp;

/** Hands a show to the web app's oneway_show(options), and on its answer opens the ad screen. */
public class AdPresenter {
    /**
     * Latch of the show awaiting acceptance; a newer show replaces it, so an acceptance counts
     * down only the latest one.
     */
    private static volatile CountDownLatch answer;

    public static boolean show(String placementId, JSONObject options, String adTag, boolean autoClose) throws Exception {
        final WebViewApp app = WebViewApp.getCurrentApp();
        final int orientation = options.getInt("requestedOrientation");
        // The options object is itself changed: placementId and autoClose are added to it before
        // it is serialised into the call.
        final String script = "oneway_show(" + options.put("placementId", placementId).put("autoClose", autoClose) + ")";
        DataCache.put(placementId, adTag);
        CountDownLatch accepted = new CountDownLatch(1);
        answer = accepted;
        ThreadUtils.runOnUiThread(() -> app.getWebView().evaluateJavascript(script, null));
        // Returns false, opening no ad screen, when no acceptance arrives within ten seconds.
        if (!accepted.await(10, TimeUnit.SECONDS)) {
            return false;
        }
        final Activity activity = SdkProperties.getActivity();
        ThreadUtils.runOnUiThread(() -> activity.startActivity(new Intent(activity, BaseAdShowActivity.class)
                .putExtra(BaseAdShowActivity.ORIENTATION, orientation)));
        return true;
    }

    public static void onShowAccepted() {
        if (answer != null) {
            answer.countDown();
        }
    }

    /** The page's close: the monitor hears it with the app's tag, and the ad screen ends. */
    public static void onClosed(final String placementId, final String closeType) {
        ThreadUtils.runOnUiThread(() -> {
            AdMonitor monitor = PlacementManager.getMonitor(placementId);
            if (monitor != null) {
                monitor.onAdClose((String) DataCache.get(placementId), OnewayAdCloseType.valueOf(closeType));
            }
            if (BaseAdShowActivity.current != null) {
                BaseAdShowActivity.current.finish();
            }
        });
    }
}
