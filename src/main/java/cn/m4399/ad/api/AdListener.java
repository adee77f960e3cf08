package cn.m4399.ad.api;

/**
 * Callbacks of one ad; override those you need.
 */
public class AdListener {
    public void onAdLoaded(Advert advert) {
    }

    public void onAdError(String message) {
    }

    public void onAdImpressed() {
    }

    public void onAdClicked() {
    }

    public void onAdDismissed() {
    }
}
