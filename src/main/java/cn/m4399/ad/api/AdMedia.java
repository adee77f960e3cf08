package cn.m4399.ad.api;

import android.net.Uri;

import cn.m4399.support.AppContext;

/**
 * The app (media) that shows the ads, sent with every request.
 */
public class AdMedia {
    private String mMediaId;

    public AdMedia withMediaId(String mediaId) {
        mMediaId = mediaId;
        return this;
    }

    public void appendTo(Uri.Builder builder) {
        builder.appendQueryParameter("media", mMediaId)
                .appendQueryParameter("package", AppContext.getAppContext().getPackageName());
    }
}
