// Stand-in for the ad mediation SDK's entry point: answers through the listener, no ad network behind it.
package com.mob4399.adunion;

import android.app.Activity;
import android.text.TextUtils;

import com.mob4399.adunion.listener.OnAuInitListener;

public class AdUnionSDK {

    public static void init(Activity activity, String appId, OnAuInitListener listener) {
        if (activity == null || TextUtils.isEmpty(appId)) {
            listener.onFailed("app id is empty");
        } else {
            listener.onSucceed();
        }
    }
}
