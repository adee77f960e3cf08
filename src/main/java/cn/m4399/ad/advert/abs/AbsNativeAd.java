/*
 * Turns a loaded AdMaterial into a native ad that the app draws itself. Config, the archetype that
 * keeps the app's Inflator, incubates a MobileAds.Native and gives it the Config, the material and
 * AdManager's current listener. The ad reads its material type, action type and single Material
 * entry from that model. show and click each report an event to the model and then to the
 * listener.
 */
package cn.m4399.ad.advert.abs;

import android.app.Activity;
import android.view.View;

import cn.m4399.ad.advert.AdArchetype;
import cn.m4399.ad.api.AdListener;
import cn.m4399.ad.api.Advert;
import cn.m4399.ad.api.MobileAds;
import cn.m4399.ad.layout.AdManager;
import cn.m4399.ad.model.material.AdMaterial;
import cn.m4399.ad.model.material.ImageMaterial;
import cn.m4399.ad.model.material.VideoMaterial;

import java.util.Collections;
import java.util.List;

/**
 * An ad whose view the app makes with its Inflator. show() reports the impression, click() the
 * click and runs the action.
 */
public abstract class AbsNativeAd implements Advert {
    protected Config mConfig;
    AdMaterial mModel;
    AdListener mListener;

    /**
     * Left to the concrete ad; mConfig, set by incubate, is where the app's Inflator is kept.
     */
    public abstract View inflate();

    public List<Material> getMaterials() {
        if (mModel instanceof ImageMaterial) {
            ImageMaterial m = (ImageMaterial) mModel;
            // Width and height are taken from the decoded bitmap, which is also passed on.
            return Collections.<Material>singletonList(new MobileAds.Native.Image(m.getImageUrl(),
                    m.getImage().getWidth(), m.getImage().getHeight(), m.getImage()));
        }
        // Any model that is not an ImageMaterial is cast to VideoMaterial, so the model must be
        // one of the two.
        VideoMaterial m = (VideoMaterial) mModel;
        return Collections.<Material>singletonList(new MobileAds.Native.Video(m.getVideoUrl(),
                m.getVideoWidth(), m.getVideoHeight(), m.getDuration()));
    }

    public MobileAds.Native.MaterialType getMaterialType() {
        return mModel instanceof ImageMaterial ? MobileAds.Native.MaterialType.Image : MobileAds.Native.MaterialType.Video;
    }

    public MobileAds.Native.ActionType getActionType() {
        // Apk actions map to Download and every other action maps to Browse.
        return mModel.getAdAction().isApkType() ? MobileAds.Native.ActionType.Download : MobileAds.Native.ActionType.Browse;
    }

    @Override
    public void show(Activity activity) {
        mModel.onAdEvent(1);
        mListener.onAdImpressed();
    }

    public void click(Activity activity) {
        mModel.onAdEvent(2);
        mListener.onAdClicked();
        // The action runs last, after the model and the listener have both been told of the click.
        mModel.onAdAction(activity);
    }

    /**
     * Immutable base of the Image and Video entries that getMaterials builds.
     */
    public static class Material {
        private final String mUrl;
        private final int mWidth, mHeight;

        public Material(String url, int width, int height) {
            mUrl = url;
            mWidth = width;
            mHeight = height;
        }

        public String getUrl() {
            return mUrl;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }

    /**
     * The native ad's archetype: holds the app's Inflator; its video is not preloaded.
     */
    public static class Config extends AdArchetype {
        /**
         * transient: Java serialization of a Config leaves the Inflator out.
         */
        private transient MobileAds.Native.Inflator mInflator;

        public Config() {
            withPreloadable(false);
        }

        public Config withInflator(MobileAds.Native.Inflator inflator) {
            mInflator = inflator;
            return this;
        }

        public MobileAds.Native.Inflator getInflator() {
            return mInflator;
        }

        @Override
        public Advert incubate(AdMaterial model) {
            AbsNativeAd ad = new MobileAds.Native();
            ad.mConfig = this;
            ad.mModel = model;
            // Read once here, so later AdManager.setAdListener calls do not change this ad's
            // listener.
            ad.mListener = AdManager.getInstance().getAdListener();
            return ad;
        }
    }
}
