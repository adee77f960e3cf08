package cn.m4399.ad.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import cn.m4399.ad.advert.AdArchetype;
import cn.m4399.ad.api.AdListener;
import cn.m4399.ad.api.Advert;
import cn.m4399.ad.layout.binder.ImageBinder;
import cn.m4399.ad.model.material.AdMaterial;
import cn.m4399.ad.model.material.ImageMaterial;

/**
 * Shows a unit's image ad inside this view, sized by fitImage to the view (or the screen before
 * layout). The close view empties the banner.
 */
public class BannerAdView extends FrameLayout {
    private String mUnitId;
    AdListener mListener;

    public BannerAdView(@NonNull Context context) {
        super(context);
    }

    /**
     * Loads the unit's image ad; the listener's onAdLoaded gets the Advert that shows it here.
     */
    public void load(String unitId, AdListener listener) {
        mUnitId = unitId;
        mListener = listener;
        load(listener);
    }

    void load(AdListener listener) {
        new Slot().withUnitId(mUnitId).load(listener);
    }

    void display(Activity activity, ImageMaterial material) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ImageBinder binder = new ImageBinder(getWidth() > 0 ? getWidth() : dm.widthPixels,
                getHeight() > 0 ? getHeight() : dm.heightPixels);
        removeAllViews();
        addView(binder.bind(activity, material, mListener, new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        }));
    }

    void close() {
        removeAllViews();
        mListener.onAdDismissed();
    }

    private class Slot extends AdArchetype {
        @Override
        public Advert incubate(final AdMaterial model) {
            return new Advert() {
                @Override
                public void show(Activity activity) {
                    display(activity, (ImageMaterial) model);
                }
            };
        }
    }
}
