/*
 * Shows a target URL in an AlWebView inside its own activity. The URL comes from the launching
 * intent's extra. PageCallback hides the web view while a page loads and shows it when loading
 * finishes. On a load error it hides the page and shows an error panel whose icon and message
 * depend on connectivity. Tapping that panel hides it and reloads.
 */
package cn.m4399.ad.control.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.support.DeviceUtils;
import cn.m4399.support.Logger;
import cn.m4399.support.ResourceHelper;
import cn.m4399.support.download.BrowserDownloadListener;
import cn.m4399.support.webview.AlWebView;
import cn.m4399.support.webview.WebViewCallback;

public class TargetBrowseActivity extends FragmentActivity {
    String url;
    AlWebView webView;
    WebViewCallback webClient;

    class PageCallback implements WebViewCallback {

        @Override
        public boolean shouldOverrideUrl(AlWebView webView, String url) {
            // Returns false for every URL.
            return false;
        }

        @Override
        public void onPageStart(AlWebView webView, String url, Bitmap favicon) {
            webView.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinish(AlWebView webView, String url) {
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageError(AlWebView webView, String url, String errorMessage) {

            String error;
            // With a network present the failure is reported with the timeout reason, otherwise
            // with the no-network reason; the web view's own message is appended either way.
            if (DeviceUtils.isNetworkAvailable()) {
                error = ResourceHelper.getString(
                        ResourceHelper.getStringId("m4399sdk_support_http_err_reason_timeout")) + errorMessage;
            } else {
                error = ResourceHelper.getString(
                        ResourceHelper.getStringId("m4399sdk_support_http_err_reason_network")) + errorMessage;
            }
            showNetworkError(error);

            Logger.v("on page error: %s", error);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceHelper.getLayout("m4399sdk_support_dialog_browse_url"));

        Intent intent = getIntent();
        // The target URL is read from this intent extra; it is not checked for null before
        // loading.
        String targetUrl = intent.getStringExtra("cn.m4399.ad.KEY_TARGET_URL");

        webView = (AlWebView) findViewById(ResourceHelper.getId("m4399sdk_support_webview_universal"));
        webView.setDownloadListener(new BrowserDownloadListener());
        webClient = new PageCallback();
        webView.loadUrl(targetUrl, webClient);
    }

    /**
     * Receives the error panel itself, which is the view passed to the panel's click listener.
     */
    final void hideErrorView(View errorView) {
        webView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    final void showNetworkError(String message) {
        webView.setVisibility(View.GONE);

        ImageView iv = (ImageView) findViewById(ResourceHelper.getId("m4399sdk_support_iv_network_error"));
        TextView tv = (TextView) findViewById(ResourceHelper.getId("m4399sdk_support_tv_network_error"));

        // Connectivity is checked again here to pick the timeout or network-off icon; the message
        // text is used as given.
        if (DeviceUtils.isNetworkAvailable()) {
            iv.setImageResource(ResourceHelper.getDrawable("m4399sdk_support_ic_network_timeout"));
            tv.setText(message);
        } else {
            iv.setImageResource(ResourceHelper.getDrawable("m4399sdk_support_ic_network_off"));
            tv.setText(message);
        }
        RelativeLayout rlNetworkError =
                (RelativeLayout) findViewById(ResourceHelper.getId("hykb_ripple_network_error"));
        rlNetworkError.setVisibility(View.VISIBLE);
        rlNetworkError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the panel and shows the web view before reload, so the next page callbacks
                // can switch visibility again.
                hideErrorView(v);
                webView.reload();
            }
        });
    }
}
