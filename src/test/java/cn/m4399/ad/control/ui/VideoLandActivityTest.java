/*
 * Tests the video page VideoLandActivity. The first test goes from a real load through show().
 * Most others use open(), which builds the page straight from a parsed material and a prototype
 * carrying the close mode. The stubbed video lasts 15000 ms, so idling 16000 ms runs it to
 * completion. The tests check each close mode and the closable flag, sound toggling when the video
 * cannot start, and that callbacks go to the listener of the ad being shown. They also check the
 * error finish for missing data or an uninitialized SDK.
 */
package cn.m4399.ad.control.ui;

import static cn.m4399.ad.Ads.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import cn.m4399.ad.Ads;
import cn.m4399.ad.api.AdCloseMode;
import cn.m4399.ad.api.MobileAds;
import cn.m4399.ad.layout.AdManager;
import cn.m4399.ad.model.material.AdMaterial;
import cn.m4399.support.ResourceHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoLandActivityTest {
    private final Activity app = Robolectric.setupActivity(Activity.class);
    /**
     * One listener per test instance; open() and the error test make it the AdManager listener.
     */
    private final Ads ads = new Ads();

    @Before
    public void setUp() throws Exception {
        Ads.init(app);
    }

    private VideoLandActivity open(String json, AdCloseMode mode) throws Exception {
        MobileAds.RewardedVideo ad = new MobileAds.RewardedVideo();
        ad.withCloseMode(mode);
        // Set before the activity is built, so its callbacks from creation on reach ads.
        AdManager.getInstance().setAdListener(ads);
        // The JSON is left open, and json is inserted before the closing brace to add fields such
        // as closable or a different url. The url points at the media Ads.init registered with a
        // 15000 ms duration.
        String base = "{'id':'t','type':'video','url':'" + Ads.server.url() + "/media/video.mp4','duration':15000,"
                + "'width':1280,'height':720,'action':{'type':'apk','url':'u','name':'G'}";
        Intent intent = new Intent().putExtra("ad_material", AdMaterial.parse(new JSONObject(base + json + "}")))
                .putExtra("ad_archetype", ad);
        return Robolectric.buildActivity(VideoLandActivity.class, intent).setup().get();
    }

    @Test
    public void rewardedVideoPlaysReportsAndRunsAction() throws Exception {
        MobileAds.RewardedVideo ad = new MobileAds.RewardedVideo();
        ad.withUnitId("video-apk");
        Ads loaded = Ads.load(ad);
        loaded.advert.show(app);
        // show() only records a started activity in Robolectric; the test builds the page from
        // that intent.
        VideoLandActivity video = Robolectric.buildActivity(VideoLandActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ViewGroup.LayoutParams lp = view(video, "m4399ad_id_view_ad_content").getLayoutParams();
        // The content keeps 1280:720. A rounding error of one pixel in height shifts height*1280
        // by 1280, so that is the tolerance.
        assertEquals(lp.width * 720, lp.height * 1280, 1280);
        CheckBox sound = (CheckBox) view(video, "m4399ad_id_check_sound_control");
        boolean soundOn = sound.isChecked();
        view(video, "m4399ad_id_fl_sound_control_container").performClick();
        assertEquals(!soundOn, sound.isChecked());
        // 16000 ms passes the 15000 ms duration, so "start" and "completed" are both delivered.
        Ads.idle(16000);
        view(video, "m4399ad_id_btn_ad_action").performClick();
        // Each of the two clicks reports "clicked"; between them they enqueue one download and
        // open the details page.
        view(video, "m4399ad_id_ad_action_container_shared").performClick();
        assertEquals(AndroidGameDetails.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
        view(video, "m4399ad_id_view_close_ad").performClick();
        assertEquals(Arrays.asList("loaded", "impressed", "start", "completed", "clicked", "clicked", "dismissed"), loaded.calls);
        // The list is sorted as strings, so "20" falls between "2" and "21".
        assertEquals(Arrays.asList("1 video-apk-1", "2 video-apk-1", "2 video-apk-1", "20 video-apk-1", "21 video-apk-1"),
                Ads.events(5));
        assertEquals(1, shadowOf((DownloadManager) app.getSystemService(Activity.DOWNLOAD_SERVICE)).getRequestCount());
        assertTrue(video.isFinishing());
    }

    @Test
    public void eachAdReportsToItsOwnListener() throws Exception {
        MobileAds.RewardedVideo ad = new MobileAds.RewardedVideo();
        Ads played = Ads.load(ad.withUnitId("video-apk"));
        Ads first = Ads.load(new MobileAds.Interstitial().withUnitId("image"));
        // Two interstitials are loaded but only the first is shown, to check that callbacks are
        // not crossed.
        Ads second = Ads.load(new MobileAds.Interstitial().withUnitId("image"));
        first.advert.show(app);
        // Dismissing the dialog directly gives the first ad its "dismissed".
        ShadowDialog.getLatestDialog().dismiss();
        played.advert.show(app);
        Robolectric.buildActivity(VideoLandActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // A load during playback must leave the playing video's callbacks with played.
        Ads.load(new MobileAds.Interstitial().withUnitId("image"));
        Ads.idle(16000);
        assertEquals(Arrays.asList("loaded", "impressed", "start", "completed"), played.calls);
        assertEquals(Arrays.asList("loaded", "impressed", "dismissed"), first.calls);
        assertEquals(Arrays.asList("loaded"), second.calls);
    }

    @Test
    public void manualCloseAsksWhileSecondsRemain() throws Exception {
        VideoLandActivity video = open("", AdCloseMode.Manual);
        // At 3 s of 15 s, closing in Manual mode asks first.
        Ads.idle(3000);
        view(video, "m4399ad_id_view_close_ad").performClick();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        // Cancel keeps the video open; a back press then asks again.
        quit.findViewById(ResourceHelper.getId("m4399ad_id_alert_cancel")).performClick();
        assertFalse(quit.isShowing());
        video.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getId("m4399ad_id_alert_sure")).performClick();
        // Skips the first recorded call and checks the next two.
        assertEquals(Arrays.asList("start", "dismissed"), ads.calls.subList(1, 3));
        assertTrue(video.isFinishing());
    }

    @Test
    public void immediateModeAndCompletionCloseAtOnce() throws Exception {
        VideoLandActivity video = open("", AdCloseMode.Immediate);
        Ads.idle(1000);
        // Immediate mode closes on the first press, even at 1 s.
        view(video, "m4399ad_id_view_close_ad").performClick();
        assertTrue(video.isFinishing());
        video = open("", AdCloseMode.Manual);
        Ads.idle(16000);
        // After completion, back closes a Manual-mode video without asking.
        video.onBackPressed();
        assertTrue(video.isFinishing());
    }

    @Test
    public void notClosableSwallowsBack() throws Exception {
        // With closable false, back is ignored and the page stays open.
        VideoLandActivity video = open(",'closable':false", AdCloseMode.Immediate);
        video.onBackPressed();
        assertFalse(video.isFinishing());
    }

    @Test
    public void failedStartStaysOpenAndTogglesSound() throws Exception {
        // With url 'none' the video cannot start, yet the page stays open and the sound toggle
        // still flips.
        VideoLandActivity video = open(",'url':'none'", AdCloseMode.Manual);
        CheckBox sound = (CheckBox) view(video, "m4399ad_id_check_sound_control");
        boolean soundOn = sound.isChecked();
        view(video, "m4399ad_id_fl_sound_control_container").performClick();
        assertEquals(!soundOn, sound.isChecked());
        assertFalse(video.isFinishing());
    }

    @Test
    public void badDataOrNotInitedEndsWithError() throws Exception {
        AdManager.getInstance().setAdListener(ads);
        // An empty intent has no material, so the page reports invalid data, then "dismissed", and
        // finishes.
        VideoLandActivity video = Robolectric.buildActivity(VideoLandActivity.class, new Intent()).setup().get();
        assertTrue(video.isFinishing());
        MobileAds.clean();
        // After clean, even valid data ends with the not-initialized error.
        assertTrue(open("", AdCloseMode.Manual).isFinishing());
        assertEquals(Arrays.asList("error The video ad's data is invalid", "dismissed"), ads.calls.subList(0, 2));
        assertEquals("error The ad SDK is not initialized", ads.calls.get(2));
    }
}
