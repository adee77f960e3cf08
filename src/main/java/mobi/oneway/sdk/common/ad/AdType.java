package mobi.oneway.sdk.common.ad;

/** Kinds of ad; the web app reports the placement that serves each one. */
public enum AdType {
    REWARDED_VIDEO,
    INTERSTITIAL
}
