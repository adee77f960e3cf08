/*
 * Exposes the SDK's static entry points. configure validates its arguments, stores the app id and
 * application context, runs a runtime check and starts a background ConfigTask. showVideo and
 * showAd start an ad on a background thread once the SDK is initialized and the placement is
 * ready. Errors reach PlacementManager.notifyError or, on the UI thread, the placement's
 * AdMonitor, which gets an error and then an ERROR close. configure, restart and destroy
 * synchronize on the class, and starting a new ConfigTask cancels a live, uncancelled predecessor.
 */
package mobi.oneway.sdk.api;

import android.app.Activity;
import android.os.Build;

import mobi.oneway.sdk.OnewayAdCloseType;
import mobi.oneway.sdk.OnewaySdkError;
import mobi.oneway.sdk.base.AdMonitor;
import mobi.oneway.sdk.common.ContextHolder;
import mobi.oneway.sdk.common.ad.AdType;
import mobi.oneway.sdk.common.util.Logger;
import mobi.oneway.sdk.common.util.ThreadUtils;
import mobi.oneway.sdk.core.PlacementManager;
import mobi.oneway.sdk.core.RuntimeCheck;
import mobi.oneway.sdk.core.SdkProperties;
import mobi.oneway.sdk.core.SdkState;
import mobi.oneway.sdk.data.DataCache;
import mobi.oneway.sdk.data.DataStorage;
import mobi.oneway.sdk.network.ConnectivityMonitor;
import mobi.oneway.sdk.webapp.WebViewApp;

import org.json.JSONObject;

public class OnewaySdk {
    /**
     * Set by the first accepted configure and cleared by destroy; a second configure is refused
     * unless SdkState.allowReinit is set.
     */
    private static boolean configured;
    private static ConfigTask task;

    public static synchronized void configure(Activity activity, String appId) {
        if (!isSupported()) {
            Logger.error("OnewaySdk config error: System version is too low to support.");
        } else if (appId == null || appId.length() == 0) {
            Logger.error("OnewaySdk config error: empty appId.");
            PlacementManager.notifyError(OnewaySdkError.INVALID_ARGUMENT, "Empty AppId");
        } else if (activity == null) {
            Logger.error("OnewaySdk config error: context can't be null, but it is null.");
            PlacementManager.notifyError(OnewaySdkError.INVALID_ARGUMENT, "Null activity");
        } else if (configured && !SdkState.allowReinit) {
            Logger.warning("OnewaySdk config error: config method has been called.");
        } else {
            // On the reinit path, destroy clears caches, placements, storage and the web app
            // before the new configuration starts.
            if (configured) {
                destroy();
            }

            // Set before the runtime check, so a failed check still blocks later configure calls
            // unless reinit is allowed.
            configured = true;
            Logger.info("Config Oneway Sdk 2.1.3 with app id " + appId + " in " + (Logger.isDebug() ? "debug" : "product") + "mode");
            SdkProperties.setAppId(appId);
            SdkProperties.setApplicationContext(activity.getApplicationContext());
            ContextHolder.init(activity.getApplicationContext());
            if (!RuntimeCheck.passed()) {
                Logger.error("Config Oneway Sdk : runtime check failed.");
                PlacementManager.notifyError(OnewaySdkError.INIT_SANITY_CHECK_FAIL, "Config Oneway Sdk : runtime check failed");
            } else {
                Logger.info("Oneway Sdk runtime check OK");
                startConfigTask();
            }
        }
    }

    public static void showVideo(final Activity activity, final String placementId, String nativeId, boolean orientation) {
        if (activity == null) {
            failShow(placementId, OnewaySdkError.INVALID_ARGUMENT, "Activity must not be null", nativeId);
        } else if (canShow(placementId)) {
            Logger.info("Oneway Sdk showing an campaign video by placementId:" + placementId);
            SdkProperties.setActivity(activity);
            ThreadUtils.runInBackground(new ShowAdThread(activity, placementId, nativeId, orientation));
        } else {
            // The reason follows canShow's order of checks: unsupported device, then not
            // initialized, then a placement that is not ready. A null placementId on a ready SDK
            // also lands in the last case.
            String reason;
            OnewaySdkError type;
            if (!isSupported()) {
                type = OnewaySdkError.NOT_INITIALIZED;
                reason = "device not supported";
            } else if (!isReady()) {
                type = OnewaySdkError.NOT_INITIALIZED;
                reason = "Oneway Sdk is not inited";
            } else {
                type = OnewaySdkError.SHOW_ERROR;
                reason = "Placement \"" + placementId + "\" is not ready";
            }

            failShow(placementId, type, reason, nativeId);
        }

    }

    public static void showAd(Activity activity, AdType ad, String name, boolean autoClose) {
        // The ad type is mapped to a placement id, a null name becomes "default", and autoClose
        // goes into showVideo's fourth argument, which ShowAdThread uses as autoClose.
        String placementId = PlacementManager.getPlacementId(ad);
        name = name == null ? "default" : name;
        showVideo(activity, placementId, name, autoClose);
    }

    public static boolean isReady() {
        return SdkState.isInitialized();
    }

    public static boolean canShow(String placementId) {
        return isSupported() && isReady() && placementId != null && PlacementManager.isPlacementReady(placementId);
    }

    private static void failShow(String placementId, final OnewaySdkError error, String reason, final String adTag) {
        final String message = "Oneway Sdk failed: " + reason;
        Logger.error(message);
        final AdMonitor monitor = PlacementManager.getMonitor(placementId);
        // Without a monitor for this placement, the error is only logged.
        if (monitor == null) {
            Logger.warning("warning: listener is null on handle show error: " + message);
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                public void run() {
                    monitor.onSdkError(error, message);
                    monitor.onAdClose(adTag, OnewayAdCloseType.ERROR);
                }
            });
        }

    }

    public static boolean isSupported() {
        // Android 2.3 (API 9) and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isConfigured() {
        return configured;
    }

    /**
     * Starts a new ConfigTask with whatever app id and context were stored before, without
     * checking configured.
     */
    public static synchronized void restart() {
        startConfigTask();
    }

    public static synchronized void destroy() {
        Logger.debug("Oneway Sdk is destroying...");
        DataCache.clear();
        configured = false;
        ThreadUtils.shutdown();
        SdkState.reset();
        PlacementManager.clear();
        DataStorage.clear();
        Logger.debug("Oneway Sdk destroyed");
        WebViewApp.release();
        System.gc();
    }

    private static void startConfigTask() {
        // interrupt cuts short a retry sleep, and cancel makes the old run loop stop before its
        // next step; the old thread is not joined, so both can run briefly.
        if (task != null && !task.isCancelled() && task.isAlive()) {
            Logger.debug("cancel previous init task.");
            task.interrupt();
            task.cancel();
        }

        task = new ConfigTask();
        task.start();
    }

    public static class ShowAdThread extends Thread {
        private String placementId;
        private String adTag;
        private Activity activity;
        private boolean autoClose;

        public ShowAdThread(Activity activity, String placementId, String adTag, boolean autoClose) {
            this.activity = activity;
            this.placementId = placementId;
            this.adTag = adTag;
            this.autoClose = autoClose;
        }

        public void run() {
            try {
                JSONObject configData = new JSONObject();
                // The activity's requested orientation reaches AdPresenter.show inside the config
                // JSON under requestedOrientation.
                configData.put("requestedOrientation", this.activity.getRequestedOrientation());
                boolean adOpened = AdPresenter.show(this.placementId, configData, this.adTag, this.autoClose);
                // A false result counts as an internal error: the monitor is told first, then
                // placements, cache and connectivity monitors are cleared.
                if (adOpened) {
                    Logger.debug("open BaseAdShowActivity ok.");
                    return;
                }

                Logger.error("error on show ad video: webview.show timeout.");
                OnewaySdk.failShow(this.placementId, OnewaySdkError.INTERNAL_ERROR, "error while showing ad", this.adTag);
                PlacementManager.clear();
                DataCache.clear();
                ConnectivityMonitor.stopAll();
            } catch (Exception error) {
                Logger.exception("error on showing ad: ", error);
                OnewaySdk.failShow(this.placementId, OnewaySdkError.SHOW_ERROR, "no such method while showing ad", this.adTag);
            }

        }
    }
}
