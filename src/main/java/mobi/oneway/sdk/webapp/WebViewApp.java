/*
 * Runs the ad service's web app in a web view and provides the bridge its script calls. create
 * builds the view on the UI thread, registers the bridge, and loads either the configured URL or,
 * when the config has a hash, the local page file. It then blocks for up to thirty seconds waiting
 * for the script's initialized call. Only after that call is the config stored as
 * SdkState.webAppData and the SDK marked initialised. Bridge calls update placement states and
 * types in PlacementManager and pass show acceptances and closes to AdPresenter.
 */
package mobi.oneway.sdk.webapp;

import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mobi.oneway.sdk.api.AdPresenter;
import mobi.oneway.sdk.common.ContextHolder;
import mobi.oneway.sdk.common.ad.AdType;
import mobi.oneway.sdk.common.util.Logger;
import mobi.oneway.sdk.common.util.ThreadUtils;
import mobi.oneway.sdk.core.PlacementManager;
import mobi.oneway.sdk.core.SdkConfiguration;
import mobi.oneway.sdk.core.SdkState;

/** The ad service's web app in a web view; its script reports through the bridge registered as "oneway". */
public class WebViewApp {
    public static final String BRIDGE = "oneway";
    /**
     * Set at the start of create, before the page loads, so getCurrentApp can return an app whose
     * page has not yet initialised.
     */
    private static WebViewApp currentApp;
    /**
     * Counted down once by the bridge's initialized call; create waits on it.
     */
    private final CountDownLatch initialized = new CountDownLatch(1);
    private SdkWebView webView;
    private boolean webAppLoaded;
    private boolean webAppInitialized;

    public static WebViewApp getCurrentApp() {
        return currentApp;
    }

    public SdkWebView getWebView() {
        return webView;
    }

    public void setWebView(SdkWebView view) {
        webView = view;
    }

    public void setWebAppLoaded(boolean loaded) {
        webAppLoaded = loaded;
    }

    public void setWebAppInitialized(boolean done) {
        webAppInitialized = done;
    }

    /** Creates the web view on the UI thread, loads the page (the local file when it has a hash) and waits until it reports it is initialised. */
    public static boolean create(SdkConfiguration config) throws InterruptedException {
        final WebViewApp app = new WebViewApp();
        currentApp = app;
        // With a hash, the page comes from webview.html in the SDK folder, so DataStorage.init
        // must have run; otherwise getLocalWebViewFile returns null.
        final String url = config.getWebViewHash() == null ? config.getWebViewUrl()
                : Uri.fromFile(new File(SdkState.getLocalWebViewFile())).toString();
        ThreadUtils.runOnUiThread(() -> {
            SdkWebView view = new SdkWebView(ContextHolder.get());
            view.addJavascriptInterface(new Bridge(app), BRIDGE);
            view.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView loaded, String address) {
                    app.setWebAppLoaded(true);
                }
            });
            app.setWebView(view);
            view.loadUrl(url);
        });
        // On timeout the method returns false without storing the config or marking the SDK
        // initialised, and the new app stays current.
        if (!app.initialized.await(30, TimeUnit.SECONDS)) {
            return false;
        }
        SdkState.webAppData = config.getData();
        SdkState.setInitialized(true);
        return true;
    }

    public static void release() {
        final WebViewApp app = currentApp;
        // Cleared before destroying, so callers find no current app while the view is torn down on
        // the UI thread.
        currentApp = null;
        if (app != null && app.webView != null) {
            ThreadUtils.runOnUiThread(app.webView::destroy);
        }
    }

    /** What the page's script calls. */
    public static class Bridge {
        private final WebViewApp app;

        Bridge(WebViewApp app) {
            this.app = app;
        }

        /**
         * Callable from the page's script as oneway.initialized(); it releases the wait in create.
         */
        @JavascriptInterface
        public void initialized() {
            Logger.debug("web app initialized");
            app.setWebAppInitialized(true);
            app.initialized.countDown();
        }

        @JavascriptInterface
        public void placementState(String placementId, String state) {
            PlacementManager.setPlacementState(placementId, state);
        }

        @JavascriptInterface
        public void placementType(String adType, String placementId) {
            PlacementManager.setPlacementId(AdType.valueOf(adType), placementId);
        }

        @JavascriptInterface
        public void showAccepted() {
            AdPresenter.onShowAccepted();
        }

        @JavascriptInterface
        public void adClosed(String placementId, String closeType) {
            AdPresenter.onClosed(placementId, closeType);
        }
    }
}
