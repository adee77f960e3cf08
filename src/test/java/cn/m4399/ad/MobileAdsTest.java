/*
 * Tests SDK-wide behaviour: init and clean, replacing the downloader, and which request parameters
 * reach the stub server. A per-ad AdRequest overrides the global one. It also covers load errors
 * for an unknown unit or an uninitialized SDK, the error path in a fresh sandbox, and how AdSizer
 * fits a 9:16 image into two boxes.
 */
package cn.m4399.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import cn.m4399.ad.api.AdRequest;
import cn.m4399.ad.api.MobileAds;
import cn.m4399.ad.control.ui.VideoLandActivity;
import cn.m4399.ad.layout.AdManager;
import cn.m4399.ad.layout.AdSizer;
import cn.m4399.ad.model.material.AdMaterial;
import cn.m4399.ad.model.material.ImageMaterial;
import cn.m4399.ad.spi.Downloader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MobileAdsTest {
    private final Activity app = Robolectric.setupActivity(Activity.class);

    @Test
    public void lifecycleInitCleanAndDownloader() throws Exception {
        Ads.init(app);
        assertTrue(MobileAds.isInited());
        assertEquals("1.0.0", MobileAds.getVersion());
        // After clean, initializing again with only a downloader is enough for isInited to be
        // true.
        MobileAds.clean();
        assertFalse(MobileAds.isInited());
        // Downloader is used as a lambda with an empty body; only its identity is checked, through
        // assertSame.
        Downloader mine = (context, url, appName) -> { };
        new MobileAds.Initializer(app).withDownloader(mine).initialize();
        assertTrue(MobileAds.isInited());
        assertSame(mine, AdManager.getInstance().getDownloader());
        Downloader other = (context, url, appName) -> { };
        // Called after init, this replaces the downloader already held by the AdManager singleton.
        MobileAds.setDownloader(other);
        assertSame(other, AdManager.getInstance().getDownloader());
    }

    @Test
    public void requestParamsReachServerAndPerAdRequestWins() throws Exception {
        Ads.init(app);
        MobileAds.RewardedVideo ad = new MobileAds.RewardedVideo();
        ad.withUnitId("video-web");
        // The first load carries only the global request from Ads.init, so request 0 has uid
        // "global" and media "m1".
        assertEquals(Arrays.asList("loaded"), Ads.load(ad).calls);
        // The server receives Gender.Male as "M", the int birthday as "19990102", the one-keyword
        // set as "a", and uid "own" instead of "global".
        ad.withRequest(new AdRequest().withGender(AdRequest.Gender.Male).withBirthDay(19990102)
                .withKeywords(new HashSet<>(Arrays.asList("a"))).withUserId("own"));
        Ads.load(ad);
        // Ads.init cleared the list, so index 0 is the first load and index 1 the second.
        List<Map<String, String>> requests = Ads.server.requests;
        assertEquals("global", requests.get(0).get("uid"));
        assertEquals("m1", requests.get(0).get("media"));
        Map<String, String> own = requests.get(1);
        assertEquals(Arrays.asList("own", "M", "19990102", "a", "video-web"),
                Arrays.asList(own.get("uid"), own.get("gender"), own.get("birthday"), own.get("keywords"), own.get("unit")));
    }

    @Test
    public void loadErrors() throws Exception {
        Ads.init(app);
        MobileAds.RewardedVideo ad = new MobileAds.RewardedVideo();
        ad.withUnitId("none");
        // The server has no ad for unit "none", and the error message names the unit.
        assertEquals(Arrays.asList("error no ad for unit none"), Ads.load(ad).calls);
        MobileAds.clean();
        // The same prototype now fails only because the SDK was cleaned.
        assertEquals(Arrays.asList("error The ad SDK is not initialized"), Ads.load(ad).calls);
    }

    /** Its own sandbox is a fresh process, where initialize() was never called. */
    @Test
    @Config(instrumentedPackages = "cn.m4399.fresh")
    public void notInitedInFreshProcessEndsWithError() throws Exception {
        // The load fails first. ads is then made the AdManager listener, so the activity opened
        // with an empty intent reports the same not-initialized error while finishing at once,
        // giving two entries.
        MobileAds.RewardedVideo ad = new MobileAds.RewardedVideo();
        Ads ads = Ads.load(ad.withUnitId("video-apk"));
        AdManager.getInstance().setAdListener(ads);
        assertTrue(Robolectric.buildActivity(VideoLandActivity.class, new Intent()).setup().get().isFinishing());
        assertEquals(Arrays.asList("error The ad SDK is not initialized", "error The ad SDK is not initialized"),
                ads.calls.subList(0, 2));
    }

    @Test
    public void sizerFitsWidthOrHeight() throws Exception {
        Ads.init(app);
        // A material with only an empty action parses to an ImageMaterial, and a 1080x1920 bitmap
        // is set on it.
        ImageMaterial image = (ImageMaterial) AdMaterial.parse(new JSONObject("{\"action\":{}}"));
        image.setImage(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        // Box 540x1000: fitting the width scales by 540/1080 = 0.5, giving 540x960. That fits
        // under 1000, so the material is 540x960 while the ad keeps the full box.
        assertEquals("AdRect{adWidth=540, adHeight=1000, materialWidth=540, materialHeight=960}",
                sizer(540, 1000).fitImage(image).toString());
        // Box 540x800: width-fit would need 960 > 800, so the height decides. 800/1920 scales the
        // width to 1080*800/1920 = 450, giving 450x800.
        assertEquals("AdRect{adWidth=540, adHeight=800, materialWidth=450, materialHeight=800}",
                sizer(540, 800).fitImage(image).toString());
    }

    /**
     * Overrides only the two protected box sizes, so fitImage can run on fixed numbers without a
     * laid-out view.
     */
    private static AdSizer sizer(final float w, final float h) {
        return new AdSizer() {
            @Override
            protected float getAdHeight() {
                return h;
            }

            @Override
            protected float getAdWidth() {
                return w;
            }
        };
    }
}
