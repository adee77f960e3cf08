/*
 * Fits the ad content view to a size that fitVideo computes and removes the ad label when the
 * options hide it. The getAdWidth and getAdHeight overrides report the screen's pixel size, so the
 * video's area is the whole display.
 */
package cn.m4399.ad.layout.decorator;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.m4399.ad.api.AdOptions;
import cn.m4399.ad.layout.AdSizer;
import cn.m4399.ad.model.material.VideoMaterial;
import cn.m4399.support.ResourceHelper;

/**
 * Sizes the video to the screen with the video's ratio, and drops the ad label if the options say
 * so.
 */
public class VideoDecorator extends AdSizer {
    private final AdOptions mOptions;

    public VideoDecorator(AdOptions options) {
        mOptions = options;
    }

    public void decorate(View root, VideoMaterial material) {
        AdRect rect = fitVideo(material);
        // The new params are FrameLayout params with center gravity, so the content sits centered
        // in its parent at the fitted width and height.
        root.findViewById(ResourceHelper.getId("m4399ad_id_view_ad_content")).setLayoutParams(
                new FrameLayout.LayoutParams(rect.materialWidth, rect.materialHeight, Gravity.CENTER));
        View label = root.findViewById(ResourceHelper.getId("m4399ad_id_tv_ad_label"));
        // The label is removed from its parent, not hidden. It leaves the view tree entirely, and
        // later lookups of its id in this root find nothing.
        if (!mOptions.isAdLabelShown()) {
            ((ViewGroup) label.getParent()).removeView(label);
        }
    }

    /**
     * The metrics are read again on each call, so a rotation between calls gives the new width and
     * height.
     */
    private static DisplayMetrics screen() {
        return getResources().getDisplayMetrics();
    }

    @Override
    protected float getAdHeight() {
        return screen().heightPixels;
    }

    @Override
    protected float getAdWidth() {
        return screen().widthPixels;
    }
}
