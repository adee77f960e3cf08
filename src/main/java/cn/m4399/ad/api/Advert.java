/*
 * The loaded ad handed to AdListener.onAdLoaded; show displays it from the given activity.
 */
package cn.m4399.ad.api;

import android.app.Activity;

public interface Advert {
    void show(Activity activity);
}
