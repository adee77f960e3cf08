// Stand-in for the ad mediation SDK's rewarded video: loads at once for a non-empty pos id and
// plays through the listener on show(); no ad network behind it.
package com.mob4399.adunion;

import android.app.Activity;
import android.text.TextUtils;

import com.mob4399.adunion.listener.OnAuVideoAdListener;

public class AdUnionVideo {
    private final OnAuVideoAdListener listener;
    private final boolean loaded;

    public AdUnionVideo(Activity activity, String posId, OnAuVideoAdListener listener) {
        this.listener = listener;
        loaded = activity != null && !TextUtils.isEmpty(posId);
        if (loaded) {
            listener.onVideoAdLoaded();
        } else {
            listener.onVideoAdFailed("pos id is empty");
        }
    }

    public void show() {
        if (!loaded) {
            listener.onVideoAdFailed("video not loaded");
            return;
        }
        listener.onVideoAdShow();
        listener.onVideoAdComplete();
        listener.onVideoAdClosed();
    }
}
