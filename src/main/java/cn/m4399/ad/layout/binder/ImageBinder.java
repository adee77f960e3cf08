/*
 * Used by DialogAd with a slot scaled from the screen. bind inflates the image layout, sets the
 * bitmap and centered, fitted layout params on the content view, wires the content and close
 * clicks, and reports the impression before returning the root.
 */
package cn.m4399.ad.layout.binder;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.m4399.ad.api.AdListener;
import cn.m4399.ad.layout.AdSizer;
import cn.m4399.ad.model.material.ImageMaterial;
import cn.m4399.support.ResourceHelper;

/**
 * Shows an image ad in a slot of the given size: the image is sized by fitImage, the impression is
 * reported, a click reports and runs the action, the close view calls onClose.
 */
public class ImageBinder extends AdSizer {
    private final float mWidth, mHeight;

    public ImageBinder(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    public View bind(final Activity activity, final ImageMaterial material, final AdListener listener,
                     View.OnClickListener onClose) {
        // Inflated with a null root, so the layout's root attributes are not applied as layout
        // params; the caller places the view.
        View root = LayoutInflater.from(activity).inflate(ResourceHelper.getLayout("m4399ad_view_image_ad"), null);
        ImageView image = (ImageView) root.findViewById(ResourceHelper.getId("m4399ad_id_view_ad_content"));
        image.setImageBitmap(material.getImage());
        // The getAdWidth and getAdHeight overrides below give AdSizer this slot's size; the
        // returned rect gives the image size in pixels.
        AdRect rect = fitImage(material);
        // FrameLayout params, so they take effect only while the content view's parent in the
        // layout is a FrameLayout.
        image.setLayoutParams(new FrameLayout.LayoutParams(rect.materialWidth, rect.materialHeight, Gravity.CENTER));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                material.onAdEvent(2);
                listener.onAdClicked();
                material.onAdAction(activity);
            }
        });
        root.findViewById(ResourceHelper.getId("m4399ad_id_view_close_ad")).setOnClickListener(onClose);
        // Reported on bind, so in DialogAd the impression comes before dialog.show puts the view
        // on screen.
        material.onAdEvent(1);
        listener.onAdImpressed();
        return root;
    }

    @Override
    protected float getAdHeight() {
        return mHeight;
    }

    @Override
    protected float getAdWidth() {
        return mWidth;
    }
}
