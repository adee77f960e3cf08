/*
 * Enables JavaScript and, in loadUrl(url, callback), installs a client that forwards URL
 * overrides, page start, page finish and load errors to the callback, passing this view, then
 * starts the load.
 */
package cn.m4399.support.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView with JavaScript on that reports its page events to a WebViewCallback.
 */
public class AlWebView extends WebView {
    public AlWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public void loadUrl(String url, final WebViewCallback callback) {
        // Each call replaces the previous client, so later events of any page go only to the
        // latest callback.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return callback.shouldOverrideUrl(AlWebView.this, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                callback.onPageStart(AlWebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                callback.onPageFinish(AlWebView.this, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The callback receives the failing URL and the description; the error code is not
                // passed on.
                callback.onPageError(AlWebView.this, failingUrl, description);
            }
        });
        loadUrl(url);
    }
}
