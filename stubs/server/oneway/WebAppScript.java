// Stand-in for the script of stubs/oneway/webapp.html, which Robolectric's WebView does not run: it makes
// the page's calls to the bridge that the SDK registered in its web view, for the placements the page lists.
package oneway;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

import java.nio.file.Files;
import java.util.Iterator;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.oneway.sdk.webapp.WebViewApp;

public class WebAppScript {
    public final WebView view;
    public final WebViewApp.Bridge bridge;
    private String showing;

    private WebAppScript(WebView view) {
        this.view = view;
        bridge = (WebViewApp.Bridge) shadowOf(view).getJavascriptInterface(WebViewApp.BRIDGE);
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView current() {
        WebViewApp app = WebViewApp.getCurrentApp();
        return app == null ? null : app.getWebView();
    }

    /** The page's load in a web view other than the previous one: each placement's type and state, then initialised. */
    public static WebAppScript load(WebView previous) throws Exception {
        waitFor(() -> current() != null && current() != previous);
        WebAppScript page = new WebAppScript(current());
        Matcher list = Pattern.compile("var placements = (\\{.*\\});").matcher(new String(Files.readAllBytes(AdServiceStub.PAGE.toPath())));
        list.find();
        JSONObject placements = new JSONObject(list.group(1));
        for (Iterator<String> ids = placements.keys(); ids.hasNext(); ) {
            String id = ids.next();
            page.bridge.placementType(placements.getString(id), id);
            page.bridge.placementState(id, "READY");
        }
        page.bridge.initialized();
        return page;
    }

    /** oneway_show(options), once the SDK has called it: accepts the show. */
    public void show() throws Exception {
        waitFor(() -> String.valueOf(shadowOf(view).getLastEvaluatedJavascript()).startsWith("oneway_show("));
        String script = shadowOf(view).getLastEvaluatedJavascript();
        showing = new JSONObject(script.substring(12, script.length() - 1)).getString("placementId");
        bridge.showAccepted();
    }

    /** closeAd(type): the page reports the ad closed. */
    public void close(String type) {
        bridge.adClosed(showing, type);
        waitFor(() -> true);
    }
}
