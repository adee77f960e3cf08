/*
 * incubate captures AdManager's current listener and returns an Advert. Its show puts that
 * listener back as current and starts VideoLandActivity with the material and this archetype as
 * extras.
 */
package cn.m4399.ad.advert.abs;

import android.app.Activity;
import android.content.Intent;

import cn.m4399.ad.advert.AdArchetype;
import cn.m4399.ad.api.AdListener;
import cn.m4399.ad.api.Advert;
import cn.m4399.ad.control.ui.VideoLandActivity;
import cn.m4399.ad.layout.AdManager;
import cn.m4399.ad.model.material.AdMaterial;

/**
 * A full-screen video ad; showing it makes its listener current and starts VideoLandActivity with
 * the material and this archetype.
 */
public abstract class AbsRewardedVideoAd extends AdArchetype {
    @Override
    public Advert incubate(final AdMaterial model) {
        final AdListener listener = AdManager.getInstance().getAdListener();
        return new Advert() {
            @Override
            public void show(Activity activity) {
                // Restored at show time because another incubate may have changed the current
                // listener since; the intent carries only the material and the archetype.
                AdManager.getInstance().setAdListener(listener);
                activity.startActivity(new Intent(activity, VideoLandActivity.class)
                        .putExtra("ad_material", model)
                        .putExtra("ad_archetype", AbsRewardedVideoAd.this));
            }
        };
    }
}
