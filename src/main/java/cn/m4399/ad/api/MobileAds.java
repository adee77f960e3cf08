package cn.m4399.ad.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;

import cn.m4399.ad.advert.abs.AbsNativeAd;
import cn.m4399.ad.advert.abs.AbsRewardedVideoAd;
import cn.m4399.ad.advert.abs.DialogAd;
import cn.m4399.ad.layout.AdManager;
import cn.m4399.ad.spi.Downloader;
import cn.m4399.ad.view.BannerAdView;
import cn.m4399.ad.view.RollAdView;
import cn.m4399.support.AppContext;
import cn.m4399.support.ResourceHelper;

/**
 * MobileAds is single entry for SDK, it controls the SDK complete lifecycle. The complete lifecycle
 * as below:
 * <p>
 * Initializer#initialize() -> MobileAds ad components available to use -> MobileAds#clean()
 * .................... a new lifecycle of the SDK ......................
 */
public final class MobileAds {
    /**
     * Clean/Destroy the SDK implementation, you can clean all resources had created and make SDK
     * can be initialized later.
     */
    public static void clean() {
        AdManager.getInstance().clean();
    }

    public static String getVersion() {
        return AdManager.getVersion();
    }

    /**
     * Reports the AdManager singleton's state, which clean() resets so the SDK can be initialized
     * again.
     */
    public static boolean isInited() {
        return AdManager.getInstance().isInited();
    }

    /**
     * Sets the downloader used for download actions.
     *
     * @param downloader implemented by your application.
     */
    public static void setDownloader(Downloader downloader) {
        AdManager.getInstance().setDownloader(downloader);
    }

    /**
     * Use a interstitial advert in between the regular views of your app.
     */
    public static final class Interstitial extends DialogAd.Interstitial {
    }

    public static final class Canvas extends DialogAd.Canvas {
    }

    public static final class RewardedVideo extends AbsRewardedVideoAd {
    }

    public static final class Roll extends RollAdView {
        public Roll(@NonNull Context context) {
            super(context);
        }
    }

    public static final class Banner extends BannerAdView {
        public Banner(@NonNull Context context) {
            super(context);
        }
    }

    public static final class Native extends AbsNativeAd {

        public static final class Image extends AbsNativeAd.Material {

            private final Bitmap mBitmap;

            public Image(String url, int width, int height, Bitmap bitmap) {
                super(url, width, height);
                mBitmap = bitmap;
            }

            public Bitmap getBitmap() {
                return mBitmap;
            }
        }

        public static final class Video extends AbsNativeAd.Material {

            private final int mDuration;

            public Video(String url, int width, int height, int duration) {
                super(url, width, height);
                mDuration = duration;
            }

            public int getDuration() {
                return mDuration;
            }
        }

        public enum MaterialType {
            Image, Video, Mixed, Unsupported
        }

        public enum ActionType {
            /**
             * Resource ids are resolved when the enum class is first loaded, so ResourceHelper
             * must already work before ActionType is touched.
             */
            Download(ResourceHelper.getStringId("m4399ad_action_download")),
            Browse(ResourceHelper.getStringId("m4399ad_action_browse")),
            Play(ResourceHelper.getStringId("m4399ad_action_play"));

            private final int mResId;

            ActionType(int resId) {
                mResId = resId;
            }

            /**
             * Resolves the label on every call through the application context, so it follows the
             * current locale.
             */
            public String getActionName() {
                return AppContext.getAppContext().getString(mResId);
            }
        }

        public interface Inflator {
            View inflate(Native ad);
        }

        @Override
        public View inflate() {
            // Requires an Inflator in mConfig; this method supplies no default view.
            return mConfig.getInflator().inflate(this);
        }
    }

    /**
     * Primary way to initialize the SDK, used to setup all components of a SDK, and make the SDK
     * running/working.
     */
    public static final class Initializer {

        /**
         * The builder holds whatever context it is given; the name suggests passing the
         * application context to avoid keeping an activity alive.
         */
        private final Context mAppContext;
        private AdRequest mAdRequest;
        private AdOptions adOptions;
        private AdMedia adMedia;
        private Downloader downloader;

        public Initializer(Context appContext) {
            this.mAppContext = appContext;
        }

        /**
         * The media, request and options getters create default instances on first access, so
         * AdManager never sees null for them. The downloader has no default and may be null.
         */
        public AdMedia getAdMedia() {
            if (adMedia == null) adMedia = new AdMedia();

            return adMedia;
        }

        public AdRequest getAdRequest() {
            if (mAdRequest == null) mAdRequest = new AdRequest();

            return mAdRequest;
        }

        public Context getAppContext() {
            return mAppContext;
        }

        public Downloader getDownloader() {
            return downloader;
        }

        public AdOptions getOptions() {
            if (adOptions == null) adOptions = new AdOptions();

            return adOptions;
        }

        public void initialize() {
            // Hands the whole builder to AdManager; anything set on it after this call is not read
            // here.
            AdManager.getInstance().initialize(this);
        }

        /**
         * Implementer can specify custom downloader instead of the default one.
         */
        public Initializer withDownloader(Downloader downloader) {
            this.downloader = downloader;

            return this;
        }

        /**
         * {@link AdMedia}, use it to give some additional params for requesting.
         *
         * @param adMedia media params.
         */
        public Initializer withMedia(AdMedia adMedia) {
            this.adMedia = adMedia;

            return this;
        }

        /**
         * {@link AdOptions}, the SDK's configuration params.
         *
         * @param options configurations.
         */
        public Initializer withOptions(AdOptions options) {
            this.adOptions = options;

            return this;
        }

        /**
         * {@link AdRequest}, use it to give some additional params and strategy for requesting
         * interface of all advert's types.
         *
         * @param request care of materials loading from server side.
         */
        public Initializer withRequest(AdRequest request) {
            this.mAdRequest = request;

            return this;
        }
    }
}
