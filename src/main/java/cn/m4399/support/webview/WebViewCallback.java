/*
 * Receives the page events an AlWebView forwards; shouldOverrideUrl returning true stops the view
 * from loading that URL itself.
 */
package cn.m4399.support.webview;

import android.graphics.Bitmap;

public interface WebViewCallback {
    boolean shouldOverrideUrl(AlWebView webView, String url);

    void onPageStart(AlWebView webView, String url, Bitmap favicon);

    void onPageFinish(AlWebView webView, String url);

    void onPageError(AlWebView webView, String url, String errorMessage);
}
