package mobi.oneway.sdk.base;

import mobi.oneway.sdk.OnewayAdCloseType;
import mobi.oneway.sdk.OnewaySdkError;

/** The app's listener for one placement, registered with PlacementManager.setMonitor. */
public interface AdMonitor {
    void onSdkError(OnewaySdkError error, String message);

    void onAdClose(String adTag, OnewayAdCloseType type);
}
