package cn.m4399.ad.advert.abs;

import android.app.Activity;
import android.content.Intent;

import cn.m4399.ad.advert.AdArchetype;
import cn.m4399.ad.api.Advert;
import cn.m4399.ad.control.ui.VideoLandActivity;
import cn.m4399.ad.model.material.AdMaterial;

/**
 * A full-screen video ad; showing it starts VideoLandActivity with the material and this archetype.
 */
public abstract class AbsRewardedVideoAd extends AdArchetype {
    @Override
    public Advert incubate(final AdMaterial model) {
        return new Advert() {
            @Override
            public void show(Activity activity) {
                activity.startActivity(new Intent(activity, VideoLandActivity.class)
                        .putExtra("ad_material", model)
                        .putExtra("ad_archetype", AbsRewardedVideoAd.this));
            }
        };
    }
}
