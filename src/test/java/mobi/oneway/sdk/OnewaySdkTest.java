/*
 * Tests OnewaySdk's web-app lifecycle against AdServiceStub, which serves a config and a page
 * file. configure() starts the SDK, loads the page through WebAppScript and polls until the SDK is
 * ready. The tests cover the locally saved copy of the page and the placements read from the
 * config. They also cover showing an ad in BaseAdShowActivity with the page's close reaching the
 * monitor, restart and destroy, argument checks, a loopback config host, a changed page, and the
 * reinit guard. SDK state is static, so tearDown destroys it, resets allowReinit and stops the
 * stub after every test.
 */
package mobi.oneway.sdk;

import static oneway.WebAppScript.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.oneway.sdk.api.BaseAdShowActivity;
import mobi.oneway.sdk.api.OnewaySdk;
import mobi.oneway.sdk.base.AdMonitor;
import mobi.oneway.sdk.common.ad.AdType;
import mobi.oneway.sdk.core.PlacementManager;
import mobi.oneway.sdk.core.SdkProperties;
import mobi.oneway.sdk.core.SdkState;
import mobi.oneway.sdk.webapp.WebViewApp;
import oneway.AdServiceStub;
import oneway.WebAppScript;

@RunWith(RobolectricTestRunner.class)
public class OnewaySdkTest {
    private final List<String> heard = new ArrayList<>();
    private AdServiceStub service;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new stub serving the stock page; the config URL is kept in static
        // SdkProperties.
        start(AdServiceStub.PAGE);
        activity = Robolectric.setupActivity(Activity.class);
        // The monitor for "video-1" records errors by enum name and closes as "tag:TYPE".
        PlacementManager.setMonitor("video-1", new AdMonitor() {
            public void onSdkError(OnewaySdkError error, String message) {
                heard.add(error.name());
            }

            public void onAdClose(String adTag, OnewayAdCloseType type) {
                heard.add(adTag + ":" + type);
            }
        });
    }

    private void start(File page) throws Exception {
        service = new AdServiceStub(page);
        SdkProperties.setConfigUrl(service.configUrl("0.0.0.0"));
    }

    @After
    public void tearDown() {
        OnewaySdk.destroy();
        // A static flag, reset so later tests do not inherit re-initialization.
        SdkState.allowReinit = false;
        service.stop();
    }

    private WebAppScript configure() throws Exception {
        OnewaySdk.configure(activity, "app-1");
        // Given null here; restart and reinit pass the existing WebView instead.
        WebAppScript page = WebAppScript.load(null);
        waitFor(OnewaySdk::isReady);
        return page;
    }

    @Test
    public void configureLoadsCheckedPageAndPlacements() throws Exception {
        WebAppScript page = configure();
        File local = new File(SdkState.getLocalWebViewFile());
        // The saved page is byte-identical to what the stub served, and the WebView loads it by
        // file URI.
        assertArrayEquals(Files.readAllBytes(AdServiceStub.PAGE.toPath()), Files.readAllBytes(local.toPath()));
        assertEquals(Uri.fromFile(local).toString(), shadowOf(page.view).getLastLoadedUrl());
        assertTrue(OnewaySdk.canShow("video-1"));
        // Placement ids come from the stub's config.
        assertEquals("inter-1", PlacementManager.getPlacementId(AdType.INTERSTITIAL));
        assertEquals(0, heard.size());
    }

    @Test
    public void showOpensAdScreenAndPageCloseReachesMonitor() throws Exception {
        WebAppScript page = configure();
        // The landscape request on the host is copied by the ad screen.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        OnewaySdk.showAd(activity, AdType.REWARDED_VIDEO, "tag", false);
        page.show();
        // The screen starts asynchronously after the page's show, so the test polls for it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        BaseAdShowActivity screen = Robolectric.buildActivity(BaseAdShowActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        // The page's own WebView is moved into the ad screen's content.
        assertSame(page.view, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
        // A close from the page reaches the monitor as "tag:SKIPPED" and finishes the screen.
        page.close("SKIPPED");
        assertEquals(Arrays.asList("tag:SKIPPED"), heard);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void restartConfiguresAgainAndDestroyClears() throws Exception {
        WebAppScript page = configure();
        OnewaySdk.restart();
        WebAppScript.load(page.view);
        waitFor(OnewaySdk::isReady);
        // Restart destroys the old WebView before readiness is reached again.
        assertTrue(shadowOf(page.view).wasDestroyCalled());
        OnewaySdk.destroy();
        assertFalse(OnewaySdk.isConfigured());
        assertFalse(OnewaySdk.isReady());
        assertFalse(OnewaySdk.canShow("video-1"));
    }

    @Test
    public void emptyAppIdOrNullActivityIsInvalidArgument() {
        OnewaySdk.configure(activity, "");
        OnewaySdk.configure(null, "app-1");
        // Both calls report synchronously, which is why no waitFor is needed before the check.
        assertEquals(Arrays.asList("INVALID_ARGUMENT", "INVALID_ARGUMENT"), heard);
        assertFalse(OnewaySdk.isConfigured());
    }

    @Test
    public void loopbackConfigHostIsAdBlocker() {
        SdkProperties.setConfigUrl(service.configUrl("127.0.0.1"));
        OnewaySdk.configure(activity, "app-1");
        waitFor(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("AD_BLOCKER_DETECTED"), heard);
    }

    @Test
    public void pageNotMatchingHashFailsInit() throws Exception {
        File page = new File(activity.getCacheDir(), "webapp.html");
        Files.copy(AdServiceStub.PAGE.toPath(), page.toPath());
        service.stop();
        start(page);
        // The copy is changed after the stub starts serving it, so the fetched page no longer
        // matches the expected hash.
        Files.write(page.toPath(), "<!-- changed -->".getBytes(), StandardOpenOption.APPEND);
        OnewaySdk.configure(activity, "app-1");
        waitFor(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("INITIALIZE_FAILED"), heard);
        assertFalse(OnewaySdk.isReady());
    }

    @Test
    public void showBeforeReadyFails() {
        OnewaySdk.showVideo(activity, "video-1", "tag", false);
        // Before configure, showVideo reports NOT_INITIALIZED and then a close of type ERROR.
        assertEquals(Arrays.asList("NOT_INITIALIZED", "tag:ERROR"), heard);
    }

    @Test
    public void secondConfigureOnlyWithAllowReinit() throws Exception {
        WebAppScript page = configure();
        // Without allowReinit, a second configure is ignored: the app id and WebView stay the
        // same.
        OnewaySdk.configure(activity, "app-2");
        assertEquals("app-1", SdkProperties.getAppId());
        assertSame(page.view, WebViewApp.getCurrentApp().getWebView());
        SdkState.allowReinit = true;
        OnewaySdk.configure(activity, "app-2");
        // With allowReinit, configure drops readiness until the page is loaded again.
        assertFalse(OnewaySdk.isReady());
        WebAppScript.load(page.view);
        waitFor(OnewaySdk::isReady);
        assertEquals("app-2", SdkProperties.getAppId());
    }
}
