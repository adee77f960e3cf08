/*
 * Runs the ad SDK end to end under Robolectric against a local AdServer. It initializes MobileAds,
 * plays two rewarded videos, shows two dialog image ads, a banner and a roll, then a native ad,
 * and prints each listener call and some on-screen state. Every load passes a Printer that stores
 * the loaded Advert in the shared loaded slot, and await polls that slot while draining the main
 * looper. Robolectric only records the activities the SDK starts, so the test builds each one from
 * the next started intent before clicking its views.
 */
package cn.m4399.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import adserver.AdServer;
import cn.m4399.ad.api.AdMedia;
import cn.m4399.ad.advert.abs.AbsNativeAd;
import cn.m4399.ad.api.AdOptions;
import cn.m4399.ad.api.AdPrototype;
import cn.m4399.ad.api.AdRequest;
import cn.m4399.ad.api.Advert;
import cn.m4399.ad.api.MobileAds;
import cn.m4399.ad.api.VideoAdListener;
import cn.m4399.ad.control.ui.AndroidGameDetails;
import cn.m4399.ad.control.ui.TargetBrowseActivity;
import cn.m4399.ad.control.ui.VideoLandActivity;
import cn.m4399.ad.view.BannerAdView;
import cn.m4399.support.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

/**
 * An app shows two rewarded videos: one whose action downloads an app (with a details page), one
 * whose action opens a web page; then image ads (interstitial, canvas, banner, roll) and a native
 * ad. Run: mvn test -Dtest=M4399AdsExample
 */
@RunWith(RobolectricTestRunner.class)
public class M4399AdsExample {
    /**
     * Single slot that Printer.onAdLoaded fills and await polls. Every load first resets it to
     * null, so only one load can be waited on at a time and a stale advert never ends the wait.
     */
    private final Advert[] loaded = new Advert[1];

    @Test
    public void run() throws Exception {
        AdServer server = new AdServer(new File("stubs/adserver"));
        // start() returns the base URL from which both the shadow media entry and
        // AdOptions.withServer are built.
        String url = server.start();
        // The host decodes media: tell the shadow player about the served video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url + "/media/video.mp4"),
                new ShadowMediaPlayer.MediaInfo(15000, 100));

        final Activity app = Robolectric.setupActivity(Activity.class);
        // No downloader is given here. The download count printed later therefore depends on
        // AdManager's default, which setDownloader uses for null and which enqueues to the system
        // DownloadManager.
        new MobileAds.Initializer(app.getApplicationContext())
                .withMedia(new AdMedia().withMediaId("snake-media"))
                .withOptions(new AdOptions().withServer(url))
                .withRequest(new AdRequest().withGender(AdRequest.Gender.Female).withBirthDay(20000101)
                        .withKeywords(Collections.singleton("arcade")).withUserId("player-7"))
                .initialize();
        System.out.println("SDK " + MobileAds.getVersion() + " inited: " + MobileAds.isInited());

        VideoLandActivity video = play(app, "video-apk");
        // The shared action container starts the details page; the next line builds that page from
        // the intent the video activity recorded.
        click(video, "m4399ad_id_ad_action_container_shared");
        AndroidGameDetails details = Robolectric.buildActivity(AndroidGameDetails.class,
                shadowOf(video).getNextStartedActivity()).setup().get();
        // Lets one second of clock time pass before the fields are read; TransitionCallback, for
        // one, fills the page and binds its actions only when an animation ends.
        idle(1);
        System.out.println("details: " + text(details, "m4399ad_id_tv_target_name") + ", "
                + text(details, "m4399ad_id_tv_target_apk_size") + ", " + text(details, "m4399ad_id_tv_target_download_amount"));
        click(details, "m4399ad_id_btn_ad_action");
        // Counts requests on the shadow DownloadManager, which shows whether the details action
        // reached the default downloader.
        System.out.println("download requested: " + shadowOf((DownloadManager)
                app.getSystemService(Activity.DOWNLOAD_SERVICE)).getRequestCount());
        click(video, "m4399ad_id_view_close_ad");

        video = play(app, "video-web");
        // For the web ad, the intent this button starts opens TargetBrowseActivity, which is built
        // by hand below.
        click(video, "m4399ad_id_btn_ad_action");
        Intent page = shadowOf(video).getNextStartedActivity();
        TargetBrowseActivity browse = Robolectric.buildActivity(TargetBrowseActivity.class, page).setup().get();
        WebView web = (WebView) browse.findViewById(ResourceHelper.getId("m4399sdk_support_webview_universal"));
        System.out.println("web page: " + shadowOf(web).getLastLoadedUrl());
        click(video, "m4399ad_id_view_close_ad");
        idle(1);
        System.out.println("video activity finished: " + video.isFinishing());

        // Image ads: a dialog, a full-screen canvas, a banner and a roll placed in the app's screen.
        for (AdPrototype ad : new AdPrototype[]{new MobileAds.Interstitial(), new MobileAds.Canvas()}) {
            // Reset so that await waits for this ad's onAdLoaded instead of returning on the
            // previous advert.
            loaded[0] = null;
            ad.withUnitId("image").load(new Printer(ad.getClass().getSimpleName()));
            await();
            loaded[0].show(app);
            // The dialog that show just opened; its decor view holds the ImageBinder layout with
            // the content and close views.
            View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // Clicking the content runs ImageBinder's click path. The close view then dismisses
            // the dialog, and its dismiss listener reports onAdDismissed.
            root.findViewById(ResourceHelper.getId("m4399ad_id_view_ad_content")).performClick();
            root.findViewById(ResourceHelper.getId("m4399ad_id_view_close_ad")).performClick();
            idle(0);
        }
        // Banner and roll are views, so they are attached to a layout set as the activity's
        // content before they load.
        LinearLayout screen = new LinearLayout(app);
        app.setContentView(screen);
        MobileAds.Banner banner = new MobileAds.Banner(app);
        MobileAds.Roll roll = new MobileAds.Roll(app);
        screen.addView(banner);
        screen.addView(roll);
        for (BannerAdView view : new BannerAdView[]{banner, roll}) {
            loaded[0] = null;
            view.load("image", new Printer(view.getClass().getSimpleName()));
            await();
            loaded[0].show(app);
        }
        idle(16);
        System.out.println("roll rolled on; banner shows " + banner.getChildCount() + " ad");

        // A native ad drawn by the app's own Inflator.
        loaded[0] = null;
        // The app's Inflator turns the loaded ad into a TextView that shows its action name.
        new AbsNativeAd.Config().withInflator(new MobileAds.Native.Inflator() {
            @Override
            public View inflate(MobileAds.Native ad) {
                TextView view = new TextView(app);
                view.setText(ad.getActionType().getActionName());
                return view;
            }
        }).withUnitId("native").load(new Printer("Native"));
        await();
        // The cast relies on Config.incubate, which creates a MobileAds.Native.
        MobileAds.Native ad = (MobileAds.Native) loaded[0];
        ad.show(app);
        // getMaterials returns one entry. Casting it to Image assumes the native unit served an
        // ImageMaterial; otherwise the entry is a Video.
        MobileAds.Native.Image image = (MobileAds.Native.Image) ad.getMaterials().get(0);
        System.out.println("native: " + ad.getMaterialType() + " " + image.getBitmap().getWidth() + "x"
                + image.getBitmap().getHeight() + ", " + ad.getActionType() + ", view says "
                + ((TextView) ad.inflate()).getText());
        // Reports the click to the model and the listener, then runs the model's action with the
        // host activity.
        ad.click(app);
        idle(0);
        System.out.println("server events: " + server.events);
        server.stop();
    }

    /**
     * Loads the given rewarded video unit and shows it. It then builds the VideoLandActivity that
     * show started from the recorded intent, lets 16 seconds of clock time pass and prints the
     * timer text.
     */
    private VideoLandActivity play(Activity app, final String unit) throws Exception {
        loaded[0] = null;
        MobileAds.RewardedVideo ad = new MobileAds.RewardedVideo();
        ad.withUnitId(unit);
        ad.load(new Printer(unit));
        await();
        loaded[0].show(app);
        VideoLandActivity video = Robolectric.buildActivity(VideoLandActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle(16);
        System.out.println(unit + ": timer " + text(video, "m4399ad_id_tv_video_timer"));
        return video;
    }

    /**
     * Each pass sleeps 20 ms and drains the main looper so that posted callbacks run. It stops
     * once an advert is stored, or after 200 passes (about 4 seconds) with the slot still null.
     */
    private void await() throws InterruptedException {
        for (int i = 0; i < 200 && loaded[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Prints each listener call and keeps the loaded advert. */
    private class Printer extends VideoAdListener {
        private final String name;

        Printer(String name) {
            this.name = name;
        }

        /**
         * The only writer of loaded; as an inner class, Printer sets the enclosing test's slot
         * that await watches.
         */
        @Override
        public void onAdLoaded(Advert advert) {
            System.out.println(name + ": onAdLoaded");
            loaded[0] = advert;
        }

        @Override
        public void onAdError(String message) {
            System.out.println(name + ": onAdError " + message);
        }

        @Override
        public void onAdImpressed() {
            System.out.println(name + ": onAdImpressed");
        }

        @Override
        public void onAdClicked() {
            System.out.println(name + ": onAdClicked");
        }

        @Override
        public void onAdDismissed() {
            System.out.println(name + ": onAdDismissed");
        }

        @Override
        public void onVideoPlayStart() {
            System.out.println(name + ": onVideoPlayStart");
        }

        @Override
        public void onVideoPlayCompleted() {
            System.out.println(name + ": onVideoPlayCompleted");
        }
    }

    /**
     * Advances the main looper's clock by the given seconds and runs the tasks that fall due. It
     * then sleeps 300 ms of real time and drains again, so anything posted meanwhile is run;
     * idle(0) only runs what is already due.
     */
    private static void idle(int seconds) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Performs the click, then drains the main looper so that work posted by the click has run
     * before the caller continues.
     */
    private static void click(Activity activity, String id) {
        activity.findViewById(ResourceHelper.getId(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(ResourceHelper.getId(id))).getText().toString();
    }
}
