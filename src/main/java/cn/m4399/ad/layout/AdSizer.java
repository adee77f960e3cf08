package cn.m4399.ad.layout;

import android.content.res.Resources;
import android.support.annotation.NonNull;

import cn.m4399.ad.model.material.ImageMaterial;
import cn.m4399.ad.model.material.VideoMaterial;
import cn.m4399.support.Logger;
import cn.m4399.support.ResourceHelper;

/**
 * Base for sizing an ad container against a material's aspect ratio; subclasses supply the ad slot
 * size through getAdWidth and getAdHeight.
 */
public abstract class AdSizer {
    protected static Resources getResources() {
        return ResourceHelper.getResources();
    }

    protected static float getStatusBarHeight() {
        // Looks up the platform dimension by name at runtime; a missing resource gives id 0, so
        // the height falls back to 0.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimension(id) : 0;
    }

    /**
     * Keeps the ad slot as given and scales the material to the screen-shaped ratio. For example,
     * a 1080x1920 material (ratio 0.5625) in a 540x1000 slot gives 540x960.
     */
    private AdRect measure(int wScreen, int hScreen) {
        float wAd = getAdWidth();
        float hAd = getAdHeight();

        // Multiplying by 1f forces float division; integer division would truncate ratios below 1
        // to 0. A zero height yields an infinite or NaN ratio.
        float screenRatio = wScreen * 1f / hScreen;

        Logger.v("%s, %s, %s, %s, %s", wAd, hAd, wScreen, hScreen, screenRatio);

        // Grow on width.
        float expectedHeight = wAd / screenRatio;
        // The material fits when the width-driven height does not exceed the slot height. The 1E-7
        // tolerance absorbs float rounding when the two are equal.
        if (expectedHeight - hAd < 1E-7) {
            return new AdRect(wAd, hAd, wAd, expectedHeight);
        }

        // Grow on height.
        float expectedWidth = hAd * screenRatio;
        // Only reached when the width-driven height overflows the slot, so the width is derived
        // from the slot height instead.
        if (expectedWidth - wAd < 1E-7) {
            return new AdRect(wAd, hAd, expectedWidth, hAd);
        }

        // Hybrid.
        return new AdRect(wAd, hAd, wScreen, hScreen);
    }

    /**
     * Measure fit display bitmap.
     *
     * @param image the bitmap will be drawn in container it extended.
     * @return the final size with the same ratio of image's.
     */
    public AdRect fitImage(ImageMaterial image) {
        // The bitmap's pixel size stands in for the screen dimensions of measure, so the returned
        // material size keeps the image's aspect ratio.
        return measure(image.getImage().getWidth(), image.getImage().getHeight());
    }

    /**
     * Measure fit display video.
     *
     * @param video the video will be drawn in container it extended.
     * @return the final size with the same ratio of video's.
     */
    public AdRect fitVideo(VideoMaterial video) {
        return measure(video.getVideoWidth(), video.getVideoHeight());
    }

    protected abstract float getAdHeight();

    protected abstract float getAdWidth();

    /**
     * Every value is truncated toward zero to whole pixels, so a derived 959.9 becomes 959.
     */
    public class AdRect {
        public final int adWidth, adHeight;
        public final int materialWidth, materialHeight;

        public AdRect(float adW, float adH, float matW, float matH) {
            adWidth = (int) adW;
            adHeight = (int) adH;
            materialWidth = (int) matW;
            materialHeight = (int) matH;
        }

        @Override
        @NonNull
        public String toString() {
            return "AdRect{" +
                    "adWidth=" + adWidth +
                    ", adHeight=" + adHeight +
                    ", materialWidth=" + materialWidth +
                    ", materialHeight=" + materialHeight +
                    '}';
        }
    }
}
