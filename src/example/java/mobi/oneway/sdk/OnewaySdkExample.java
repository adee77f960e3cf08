/*
 * Drives OnewaySdk as an app would, against an AdServiceStub. The config URL and a monitor for
 * placement video-1 are set before configure, then the stub page script is loaded and the test
 * waits until the SDK is ready. It then shows the placement, builds the ad screen the SDK started,
 * closes the page, destroys the SDK and prints its state and its log lines.
 */
package mobi.oneway.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import mobi.oneway.sdk.api.BaseAdShowActivity;
import mobi.oneway.sdk.api.OnewaySdk;
import mobi.oneway.sdk.base.AdMonitor;
import mobi.oneway.sdk.core.PlacementManager;
import mobi.oneway.sdk.core.SdkProperties;
import oneway.AdServiceStub;
import oneway.WebAppScript;

/** The app's part: registers a monitor, configures the SDK, shows a placement when ready, then destroys it. */
@RunWith(RobolectricTestRunner.class)
public class OnewaySdkExample {

    @Test
    public void run() throws Exception {
        AdServiceStub service = new AdServiceStub(AdServiceStub.PAGE);
        // Points the SDK's config URL at the stub before configure runs.
        SdkProperties.setConfigUrl(service.configUrl("0.0.0.0"));
        Activity activity = Robolectric.setupActivity(Activity.class);
        PlacementManager.setMonitor("video-1", new AdMonitor() {
            public void onSdkError(OnewaySdkError error, String message) {
                System.out.println("Monitor: onSdkError " + error + " " + message);
            }

            public void onAdClose(String adTag, OnewayAdCloseType type) {
                System.out.println("Monitor: onAdClose " + adTag + " " + type);
            }
        });

        OnewaySdk.configure(activity, "app-1");
        WebAppScript page = WebAppScript.load(null);
        WebAppScript.waitFor(OnewaySdk::isReady);
        System.out.println("isReady: " + OnewaySdk.isReady() + ", canShow(video-1): " + OnewaySdk.canShow("video-1"));

        OnewaySdk.showVideo(activity, "video-1", "level-end", false);
        page.show();
        // The SDK's start of the ad screen is only recorded, so the test waits for the intent and
        // builds BaseAdShowActivity from it.
        WebAppScript.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent screen = shadowOf(activity).getNextStartedActivity();
        System.out.println("Started: " + screen.getComponent().getShortClassName());
        Robolectric.buildActivity(BaseAdShowActivity.class, screen).setup();
        page.close("COMPLETED");

        OnewaySdk.destroy();
        System.out.println("After destroy: isConfigured " + OnewaySdk.isConfigured() + ", isReady " + OnewaySdk.isReady());
        // ShadowLog keeps the SDK's log lines, which are read back here by the OnewaySdk tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OnewaySdk")) {
            System.out.println("Log: " + item.msg);
        }
        service.stop();
    }
}
