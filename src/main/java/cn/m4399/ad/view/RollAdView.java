/*
 * Builds on the banner by scheduling the next load on this view's message queue each time an ad is
 * displayed. When that load succeeds, the new ad is shown at once, which schedules the following
 * roll. Closing or detaching cancels the pending roll.
 */
package cn.m4399.ad.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import cn.m4399.ad.api.AdListener;
import cn.m4399.ad.api.Advert;
import cn.m4399.ad.model.material.ImageMaterial;

/**
 * A banner that rolls on to the unit's next ad every ROLL_INTERVAL_MS while it shows one.
 */
public class RollAdView extends BannerAdView {
    public static final long ROLL_INTERVAL_MS = 15000;
    /**
     * This is the activity of the last display. The next rolled ad is shown in it.
     */
    private Activity mActivity;
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            // Loads through the banner's own slot. Success shows the new ad immediately, and an
            // error is forwarded to the user's listener. After an error nothing is rescheduled, so
            // rolling stops until another display.
            load(new AdListener() {
                @Override
                public void onAdLoaded(Advert advert) {
                    advert.show(mActivity);
                }

                @Override
                public void onAdError(String message) {
                    mListener.onAdError(message);
                }
            });
        }
    };

    public RollAdView(@NonNull Context context) {
        super(context);
    }

    @Override
    void display(Activity activity, ImageMaterial material) {
        mActivity = activity;
        super.display(activity, material);
        // Clearing any pending roll first keeps at most one scheduled. Each display restarts the
        // 15-second wait.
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
        // Cancels the roll so no load or show is attempted after the view has left the window.
        removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }
}
