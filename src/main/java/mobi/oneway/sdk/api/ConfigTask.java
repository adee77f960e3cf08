/*
 * Runs SDK configuration on its own thread as a chain of steps, each returning the next step to
 * run. The chain resets state, checks for ad blocking, fetches the remote configuration, reuses or
 * downloads the H5 page, and creates the web app. The run loop stops on a null step, on EndStep,
 * or once cancel() has set the flag, which is read only between steps. Network failures get two
 * ten-second retries, then NetworkWaitStep waits up to a minute for a connectivity event before
 * resuming the same step. The steps that hold a config share the single SdkConfiguration created
 * with the task.
 */
package mobi.oneway.sdk.api;

import android.os.ConditionVariable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import mobi.oneway.sdk.OnewaySdkError;
import mobi.oneway.sdk.common.request.WebRequest;
import mobi.oneway.sdk.common.util.FileUtils;
import mobi.oneway.sdk.common.util.HashUtils;
import mobi.oneway.sdk.common.util.Logger;
import mobi.oneway.sdk.common.util.StringUtils;
import mobi.oneway.sdk.common.util.ThreadUtils;
import mobi.oneway.sdk.core.PlacementManager;
import mobi.oneway.sdk.core.SdkConfiguration;
import mobi.oneway.sdk.core.SdkProperties;
import mobi.oneway.sdk.core.SdkState;
import mobi.oneway.sdk.data.DataCache;
import mobi.oneway.sdk.data.DataStorage;
import mobi.oneway.sdk.network.ConnectivityListener;
import mobi.oneway.sdk.network.ConnectivityMonitor;
import mobi.oneway.sdk.utils.AllParams;
import mobi.oneway.sdk.utils.download.Downloader;
import mobi.oneway.sdk.webapp.SdkWebView;
import mobi.oneway.sdk.webapp.WebViewApp;

class ConfigTask extends Thread {
    /**
     * Volatile so the loop in run() sees a cancel() made from another thread without locking.
     */
    private volatile boolean cancelled;
    /**
     * Passed by reference to each step, so values fetched by LoadConfigStep are visible to
     * LoadCacheStep, LoadWebStep and CreateH5Step.
     */
    private SdkConfiguration sdkConfig = new SdkConfiguration();

    private static void logConfig(String str) {
        Logger.debug("Oneway Sdk config: " + str);
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public void run() {
        Logger.debug("ConfigTask running...");
        ConfigTask.ConfigStep nextStep = new ConfigTask.ResetStep(this.sdkConfig);

        // EndStep is recognised here rather than executed; a FailStep or any step returning null
        // ends the loop one iteration later.
        while(nextStep != null && !(nextStep instanceof ConfigTask.EndStep) && !this.isCancelled()) {
            nextStep = nextStep.execute();
        }

        // Runs once the loop exits, whether configuration succeeded, failed or was cancelled.
        Downloader.shutdown();
        Logger.debug("ConfigTask end, nextProcess: " + nextStep + ", isCancelled: " + this.isCancelled());
    }

    /**
     * Base of the step chain; returning null from execute ends the task.
     */
    private abstract static class ConfigStep {
        private ConfigStep() {
        }

        public abstract ConfigTask.ConfigStep execute();
    }

    private static class ResetStep extends ConfigTask.ConfigStep {
        private SdkConfiguration config;

        ResetStep(SdkConfiguration config) {
            this.config = config;
        }

        /**
         * Returns true when there is no current app or no web view to tear down, or when the UI
         * thread finished the destroy in time, and false only on that timeout. The loaded and
         * initialized flags are cleared even when no web view exists.
         */
        private boolean awaitReset() {
            final WebViewApp instance = WebViewApp.getCurrentApp();
            if(instance == null) {
                return true;
            } else {
                instance.setWebAppLoaded(false);
                instance.setWebAppInitialized(false);
                final SdkWebView webView = instance.getWebView();
                if(webView == null) {
                    return true;
                } else {
                    final ConditionVariable resetDone = new ConditionVariable();
                    // The web view has to be destroyed on the UI thread
                    ThreadUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            webView.destroy();
                            instance.setWebView(null);
                            resetDone.open();
                        }
                    });
                    // block waits at most 10000 ms for the UI thread to open resetDone; if the
                    // destroy has not run by then, execute turns the false result into a FailStep.
                    return resetDone.block(10000L);
                }
            }
        }

        public ConfigTask.ConfigStep execute() {
            ConfigTask.logConfig("reset sdk.");

            try {
                if (!this.awaitReset()) {
                    return new ConfigTask.FailStep("reset h5", new Exception("Reset failed on opening ConditionVariable"));
                } else {
                    // Global state is cleared before storage and session are re-initialised from
                    // the application context, so a restarted task starts with empty caches and no
                    // connectivity monitors.
                    SdkState.setInitialized(false);
                    AllParams.reset();
                    DataCache.clear();
                    ConnectivityMonitor.stopAll();
                    DataStorage.init(SdkProperties.getApplicationContext());
                    AppSession.init(SdkProperties.getApplicationContext());
                    // Existing web app data lets the task skip the blocker check, the config fetch
                    // and the H5 download and go straight to creating the web app.
                    if (SdkState.webAppData != null) {
                        return new ConfigTask.CreateH5Step(this.config);
                    } else {
                        return new ConfigTask.BlockerCheckStep(this.config);
                    }
                }
            } catch (Throwable error) {
                return new ConfigTask.FailStep("ConfigProcessReset", error);
            }
        }
    }

    private static class BlockerCheckStep extends ConfigTask.ConfigStep {
        private SdkConfiguration config;

        BlockerCheckStep(SdkConfiguration config) {
            this.config = config;
        }

        public ConfigTask.ConfigStep execute() {
            ConfigTask.logConfig("checking for ad blockers");

            try {
                // A bad URL or a failed host lookup is caught below and also leads to
                // LoadConfigStep, so lookup problems follow the normal fetch-and-retry path.
                URL configUrl = new URL(this.config.getConfigUrl());
                String host = configUrl.getHost();
                InetAddress address = InetAddress.getByName(host);
                // A config host resolving to loopback means it is being blocked
                if (address == null || !address.isLoopbackAddress()) {
                    return new ConfigTask.LoadConfigStep(this.config);
                }

                Logger.error("Oneway Sdk config: blocker check fail");
                PlacementManager.notifyError(OnewaySdkError.AD_BLOCKER_DETECTED, "Oneway Sdk config:blocker check fail");
                // Returning null ends the run loop without a FailStep, so only AD_BLOCKER_DETECTED
                // is reported here, not INITIALIZE_FAILED.
                return null;
            } catch (Throwable error) {
                error.printStackTrace();
                return new ConfigTask.LoadConfigStep(this.config);
            }
        }
    }

    private static class LoadConfigStep extends ConfigTask.ConfigStep {
        private SdkConfiguration config;
        /**
         * Counts failed fetches on this step object; RetryStep and NetworkWaitStep resume this
         * same object, so the count carries over.
         */
        private int retries = 0;

        LoadConfigStep(SdkConfiguration config) {
            this.config = config;
        }

        public ConfigTask.ConfigStep execute() {
            ConfigTask.logConfig("load configuration from " + this.config.getConfigUrl());

            try {
                this.config.fetch();
                return new ConfigTask.LoadCacheStep(this.config);
            } catch (Throwable error) {
                Logger.exception("Exception on load config.", error);
                // Attempts 1 and 2 fail into a 10-second RetryStep, raising retries to 1 and then
                // 2. Attempt 3 fails into NetworkWaitStep, and since retries stays at 2, every
                // later failure goes straight back to waiting for the network.
                if (this.retries >= 2) {
                    return new ConfigTask.NetworkWaitStep(new Exception(error), this);
                } else {
                    ++this.retries;
                    return new ConfigTask.RetryStep(this, 10);
                }
            }
        }
    }

    private static class LoadCacheStep extends ConfigTask.ConfigStep {
        private SdkConfiguration config;

        LoadCacheStep(SdkConfiguration config) {
            this.config = config;
        }

        public ConfigTask.ConfigStep execute() {
            ConfigTask.logConfig("check h5 " + " from local cache");

            try {
                String localPath = SdkState.getLocalWebViewFile();
                File localFile = localPath == null ? null : new File(localPath);
                String sha = null;
                if (FileUtils.isReadable(localFile)) {
                    sha = HashUtils.hashFile(localFile);
                }

                // The hash of the cached file is compared with the configured webViewHash; an
                // unreadable or missing file leaves sha null, and a mismatch or any exception
                // leads to a fresh download.
                boolean result = StringUtils.nullSafeEquals(sha, this.config.getWebViewHash());
                if (!result) {
                    ConfigTask.logConfig("local webViewHash is out-of-date.");
                    return new ConfigTask.LoadWebStep(this.config);
                } else {
                    return new ConfigTask.CreateH5Step(this.config);
                }
            } catch (Throwable error) {
                Logger.exception("Oneway Sdk config: exception on load cache.", new Exception(error));
                return new ConfigTask.LoadWebStep(this.config);
            }
        }
    }

    private static class LoadWebStep extends ConfigTask.ConfigStep {
        private SdkConfiguration config;
        private int retries = 0;

        LoadWebStep(SdkConfiguration config) {
            this.config = config;
        }

        /**
         * Returns null for null input or when hashing throws, so such content can never equal a
         * non-null expected hash.
         */
        private String sha1OrNull(String str) {
            try {
                if (str == null) {
                    return null;
                }
                return HashUtils.hashString(str);
            } catch (UnsupportedEncodingException | NoSuchAlgorithmException error) {
                Logger.exception("shaOrNull error, str:" + str, error);
                return null;
            }
        }

        public ConfigTask.ConfigStep execute() {
            ConfigTask.logConfig("loading h5 from " + this.config.getWebViewUrl());

            String content;
            try {
                WebRequest request = new WebRequest(this.config.getWebViewUrl());
                content = request.getResponse();
                String expectedHash = this.config.getWebViewHash();
                String actualHash = this.sha1OrNull(content);
                // Without an expected hash the download is accepted unchecked and not written to
                // disk; with one it must match, and is then saved to the local file that
                // LoadCacheStep hashes next time.
                if (expectedHash != null && !expectedHash.equals(actualHash)) {
                    // A hash mismatch is final and goes to FailStep without retry, unlike the
                    // network errors caught below.
                    return new ConfigTask.FailStep("load web", new Exception("Invalid webViewHash"));
                } else {
                    if (expectedHash != null) {
                        String localFile = SdkState.getLocalWebViewFile();
                        if (localFile == null) {
                            return new ConfigTask.FailStep("load web", new Exception("localWebViewFile is null"));
                        }
                        FileUtils.writeFile(new File(localFile), content);
                    }

                    return new ConfigTask.CreateH5Step(this.config);
                }
            } catch (Throwable error) {
                Logger.exception("Exception on config process Load Web.", error);
                // Same retry pattern as LoadConfigStep: two 10-second retries, then waiting for
                // network events with retries left at 2.
                if (this.retries >= 2) {
                    return new ConfigTask.NetworkWaitStep(new Exception(error), this);
                } else {
                    ++this.retries;
                    return new ConfigTask.RetryStep(this, 10);
                }
            }
        }
    }

    private static class CreateH5Step extends ConfigTask.ConfigStep {
        private SdkConfiguration config;

        CreateH5Step(SdkConfiguration config) {
            this.config = config;
        }

        public ConfigTask.ConfigStep execute() {
            ConfigTask.logConfig("creating h5");

            try {
                // This is the only place an EndStep is created, so a true result from
                // WebViewApp.create is the sole way configuration succeeds.
                if (WebViewApp.create(this.config)) {
                    return new ConfigTask.EndStep();
                } else {
                    Logger.error("Oneway Sdk h5 creation timeout");
                    return new ConfigTask.FailStep("create webapp", new Exception("Creation of WebApp most likely timed out!"));
                }
            } catch (Throwable error) {
                Logger.exception("Exception on config process Create.", error);
                return new ConfigTask.FailStep("create webapp", error);
            }
        }
    }

    /**
     * Marks success; run() stops as soon as it sees one, so this execute is not reached from the
     * loop.
     */
    private static class EndStep extends ConfigTask.ConfigStep {
        private EndStep() {
        }

        public ConfigTask.ConfigStep execute() {
            return null;
        }
    }

    /**
     * Ends the chain: logs stage and cause, notifies placements with INITIALIZE_FAILED and returns
     * null. It is package-visible and non-final, so NetworkWaitStep can extend it.
     */
    static class FailStep extends ConfigTask.ConfigStep {
        Throwable cause;
        String stage;

        FailStep(String stage, Throwable cause) {
            this.stage = stage;
            this.cause = cause;
        }

        public ConfigTask.ConfigStep execute() {
            Logger.error("Oneway Sdk config: halting config in " + this.stage + ": " + this.cause);
            PlacementManager.notifyError(OnewaySdkError.INITIALIZE_FAILED, "Config failed in " + this.stage);
            return null;
        }
    }

    /**
     * Inherits FailStep's stage and cause but overrides execute, so the failure is replaced by a
     * wait and the step that failed is resumed when a connection event arrives.
     */
    private static class NetworkWaitStep extends ConfigTask.FailStep implements ConnectivityListener {
        /**
         * Both counters are static, so the throttle and the 500-event cap are shared by every
         * NetworkWaitStep in the process; nothing in this class resets them.
         */
        private static long lastEventTime;
        private static int connectedCount;
        private ConfigTask.ConfigStep nextStep;
        private ConditionVariable waiter;

        NetworkWaitStep(Exception error, ConfigTask.ConfigStep nextStep) {
            super("network error", error);
            this.nextStep = nextStep;
        }

        // At most one wake-up per 10 seconds, and none after 500 connected events
        private boolean shouldOpenWaiter() {
            // For example, an event 4 s after the previous event does not open the waiter; the
            // first event passes because lastEventTime starts at 0.
            return System.currentTimeMillis() - lastEventTime >= 10000L && connectedCount <= 500;
        }

        public ConfigTask.ConfigStep execute() {
            Logger.error("Oneway Sdk config: network error, waiting for connection events");
            // The waiter is created before the listener is registered, so onConnected never finds
            // it null.
            this.waiter = new ConditionVariable();
            ConnectivityMonitor.addListener(this);
            // Waits up to 60 s; the listener is removed on both outcomes so later events no longer
            // reach this step.
            boolean connected = this.waiter.block(60000L);
            if (connected) {
                ConnectivityMonitor.removeListener(this);
                return this.nextStep;
            } else {
                ConnectivityMonitor.removeListener(this);
                return new ConfigTask.FailStep("network error", new Exception("No connected events within the timeout!"));
            }
        }

        public void onConnected() {
            // Every event is counted, even ones the throttle ignores, so after 500 events this
            // listener removes itself and no further wake-ups happen.
            ++connectedCount;
            ConfigTask.logConfig("got connected event");
            if (this.shouldOpenWaiter()) {
                this.waiter.open();
            }

            if (connectedCount > 500) {
                ConnectivityMonitor.removeListener(this);
            }

            // Updated after the check, so each event is measured against the previous event, not
            // the previous wake-up.
            lastEventTime = System.currentTimeMillis();
        }

        public void onDisconnected() {
            ConfigTask.logConfig("got disconnected event");
        }
    }

    /**
     * Sleeps, then hands back the step that failed; an interrupt only cuts the sleep short and
     * still returns next, leaving cancellation to the run loop's flag check.
     */
    private static class RetryStep extends ConfigTask.ConfigStep {
        ConfigTask.ConfigStep next;
        int delaySeconds;

        RetryStep(ConfigTask.ConfigStep next, int delaySeconds) {
            this.next = next;
            this.delaySeconds = delaySeconds;
        }

        public ConfigTask.ConfigStep execute() {
            ConfigTask.logConfig("retrying in " + this.delaySeconds + " seconds");

            try {
                Thread.sleep(this.delaySeconds * 1000L);
            } catch (InterruptedException error) {
                Logger.exception("Config retry interrupted", error);
            }

            return this.next;
        }
    }
}
