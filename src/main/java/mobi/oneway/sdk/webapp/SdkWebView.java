package mobi.oneway.sdk.webapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/** The web view that runs the ad service's web app. */
public class SdkWebView extends WebView {
    @SuppressLint("SetJavaScriptEnabled")
    public SdkWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
    }
}
