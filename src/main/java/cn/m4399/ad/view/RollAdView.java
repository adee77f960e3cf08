package cn.m4399.ad.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import cn.m4399.ad.model.material.ImageMaterial;

/**
 * A banner that loads the unit's next ad every ROLL_INTERVAL_MS while it shows one; each comes to
 * the listener's onAdLoaded.
 */
public class RollAdView extends BannerAdView {
    public static final long ROLL_INTERVAL_MS = 15000;
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };

    public RollAdView(@NonNull Context context) {
        super(context);
    }

    @Override
    void display(Activity activity, ImageMaterial material) {
        super.display(activity, material);
        removeCallbacks(mNext);
        postDelayed(mNext, ROLL_INTERVAL_MS);
    }

    @Override
    void close() {
        removeCallbacks(mNext);
        super.close();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }
}
