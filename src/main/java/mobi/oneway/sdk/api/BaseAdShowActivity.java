/*
 * Hosts the single web view of the current WebViewApp. On creation it detaches that view from any
 * earlier parent and makes it the content, and on destruction it detaches it again so the next
 * screen can take it. The current field points at the live screen, so a close from the page can
 * finish it.
 */
package mobi.oneway.sdk.api;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup;

import mobi.oneway.sdk.webapp.SdkWebView;
import mobi.oneway.sdk.webapp.WebViewApp;

/** The ad screen: shows the web app's view in the orientation asked for. */
public class BaseAdShowActivity extends Activity {
    static final String ORIENTATION = "requestedOrientation";
    static BaseAdShowActivity current;
    private SdkWebView webView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getIntent().getIntExtra(ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        webView = WebViewApp.getCurrentApp().getWebView();
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        setContentView(webView);
        current = this;
    }

    protected void onDestroy() {
        ((ViewGroup) webView.getParent()).removeView(webView);
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }
}
