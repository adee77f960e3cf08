package cn.m4399.ad.spi;

import android.content.Context;

/**
 * Downloads an app's apk for a download action.
 */
public interface Downloader {
    void download(Context context, String url, String appName);
}
