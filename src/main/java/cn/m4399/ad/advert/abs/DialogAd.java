/*
 * incubate captures AdManager's current listener. show builds an ImageBinder sized to the screen
 * share, puts its view in a themed Dialog and shows it. Interstitial takes 0.8 of each screen side
 * with the SDK's alert style, and Canvas takes the whole screen with a fullscreen theme.
 */
package cn.m4399.ad.advert.abs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;

import cn.m4399.ad.advert.AdArchetype;
import cn.m4399.ad.api.AdListener;
import cn.m4399.ad.api.Advert;
import cn.m4399.ad.layout.AdManager;
import cn.m4399.ad.layout.binder.ImageBinder;
import cn.m4399.ad.model.material.AdMaterial;
import cn.m4399.ad.model.material.ImageMaterial;
import cn.m4399.support.ResourceHelper;

/**
 * An image ad shown in a dialog that takes the given share of the screen.
 */
public abstract class DialogAd extends AdArchetype {
    private final float mScreenShare;

    DialogAd(float screenShare) {
        mScreenShare = screenShare;
    }

    abstract int getTheme();

    @Override
    public Advert incubate(final AdMaterial model) {
        final AdListener listener = AdManager.getInstance().getAdListener();
        return new Advert() {
            @Override
            public void show(Activity activity) {
                final Dialog dialog = new Dialog(activity, getTheme());
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                // Both sides scale by the same share: a 1080 by 1920 pixel screen gives an
                // Interstitial an 864 by 1536 slot and a Canvas the full 1080 by 1920.
                ImageBinder binder = new ImageBinder(dm.widthPixels * mScreenShare, dm.heightPixels * mScreenShare);
                // The model must be an ImageMaterial; the close view's handler only dismisses the
                // dialog.
                dialog.setContentView(binder.bind(activity, (ImageMaterial) model, listener, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }));
                // Every dismissal, from the close view or otherwise, reaches onAdDismissed through
                // this listener.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        listener.onAdDismissed();
                    }
                });
                dialog.show();
            }
        };
    }

    public static class Interstitial extends DialogAd {
        public Interstitial() {
            super(0.8f);
        }

        @Override
        int getTheme() {
            return ResourceHelper.getStyle("m4399ad.Dialog.Alert");
        }
    }

    public static class Canvas extends DialogAd {
        public Canvas() {
            super(1f);
        }

        @Override
        int getTheme() {
            return android.R.style.Theme_Black_NoTitleBar_Fullscreen;
        }
    }
}
