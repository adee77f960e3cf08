package cn.m4399.ad.advert.abs;

import android.view.View;

public abstract class AbsNativeAd {
    protected Config mConfig;

    public abstract View inflate();

    public static class Material {
        public Material(String url, int width, int height) {
        }
    }

    public static class Config {
        public cn.m4399.ad.api.MobileAds.Native.Inflator getInflator() {
            return null;
        }
    }
}
