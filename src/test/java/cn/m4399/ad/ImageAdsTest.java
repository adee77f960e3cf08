/*
 * Robolectric tests of the image ad formats, run against the stub server. Interstitial and canvas
 * ads show as dialogs and are clicked, then closed. A banner holds the ad as its only child, and a
 * roll shows a new image after each roll interval. A native ad exposes its materials and calls a
 * caller-supplied inflator. setUp re-runs Ads.init, so each test starts with an empty event list.
 */
package cn.m4399.ad;

import static cn.m4399.ad.Ads.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cn.m4399.ad.advert.abs.AbsNativeAd;
import cn.m4399.ad.api.AdPrototype;
import cn.m4399.ad.api.MobileAds;
import cn.m4399.ad.view.RollAdView;
import cn.m4399.support.ResourceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageAdsTest {
    /**
     * A field initializer, so every test gets a fresh activity.
     */
    private final Activity app = Robolectric.setupActivity(Activity.class);

    @Before
    public void setUp() throws Exception {
        Ads.init(app);
    }

    /**
     * Views are found by resource name through ResourceHelper rather than by R constants.
     */
    private static void click(View root, String id) {
        root.findViewById(ResourceHelper.getId(id)).performClick();
    }

    private Ads showDialog(AdPrototype ad) throws Exception {
        // Forces unit "image" on whichever prototype is passed, then waits for the first callback.
        Ads ads = Ads.load(ad.withUnitId("image"));
        ads.advert.show(app);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Content is clicked before close, giving "clicked" and then "dismissed" in that order.
        click(dialog.getWindow().getDecorView(), "m4399ad_id_view_ad_content");
        click(dialog.getWindow().getDecorView(), "m4399ad_id_view_close_ad");
        // Runs the dismissal posted to the main looper before isShowing is checked.
        Ads.idle(0);
        assertFalse(dialog.isShowing());
        return ads;
    }

    @Test
    public void dialogAdsShowReportAndDismiss() throws Exception {
        Ads interstitial = showDialog(new MobileAds.Interstitial());
        Ads canvas = showDialog(new MobileAds.Canvas());
        assertEquals(Arrays.asList("loaded", "impressed", "clicked", "dismissed"), interstitial.calls);
        assertEquals(interstitial.calls, canvas.calls);
        // Each of the two ads sends two reports, so four are awaited. The unit ids the server
        // assigns, like image-1 and image-2, are collapsed to "i" so the check does not depend on
        // which id went to which ad.
        assertEquals("[1 i, 1 i, 2 i, 2 i]", Ads.events(4).toString().replaceAll("image-\\d", "i"));
    }

    @Test
    public void bannerShowsInsideAndRollRollsOn() throws Exception {
        MobileAds.Banner banner = new MobileAds.Banner(app);
        Ads ads = new Ads();
        banner.load("image", ads);
        // The banner puts the ad view inside itself, so it has exactly one child until close
        // removes it.
        ads.await(1).advert.show(app);
        assertEquals(1, banner.getChildCount());
        click(banner, "m4399ad_id_view_close_ad");
        assertEquals(0, banner.getChildCount());
        // Closing without clicking gives "dismissed" with no "clicked".
        assertEquals(Arrays.asList("loaded", "impressed", "dismissed"), ads.calls);

        MobileAds.Roll roll = new MobileAds.Roll(app);
        app.setContentView(roll);
        Ads rolled = new Ads();
        roll.load("image", rolled);
        rolled.await(1).advert.show(app);
        // Moves the clock one roll interval ahead so the next image shows; await(3) then waits for
        // its second "impressed".
        Ads.idle((int) RollAdView.ROLL_INTERVAL_MS);
        rolled.await(3);
        assertEquals(Arrays.asList("loaded", "impressed", "impressed"), rolled.calls);
    }

    @Test
    public void nativeAdGivesMaterialsActionAndInflatedView() throws Exception {
        final TextView view = new TextView(app);
        // The inflator writes the ad's action name into the TextView and returns that same view.
        // This is why inflate() must return it by identity.
        AdPrototype config = new AbsNativeAd.Config().withInflator(ad -> {
            view.setText(ad.getActionType().getActionName());
            return view;
        }).withUnitId("native");
        MobileAds.Native ad = (MobileAds.Native) Ads.load(config).advert;
        assertEquals(MobileAds.Native.MaterialType.Image, ad.getMaterialType());
        assertNotNull(((MobileAds.Native.Image) ad.getMaterials().get(0)).getBitmap());
        assertSame(view, ad.inflate());
        // Shows that inflate() actually ran the inflator: this unit's action is named "Download",
        // while Browse is named "Open".
        assertEquals("Download", view.getText().toString());
        assertEquals("Open", MobileAds.Native.ActionType.Browse.getActionName());
    }
}
