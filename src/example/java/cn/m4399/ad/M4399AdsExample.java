package cn.m4399.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import adserver.AdServer;
import cn.m4399.ad.api.AdMedia;
import cn.m4399.ad.api.AdOptions;
import cn.m4399.ad.api.AdRequest;
import cn.m4399.ad.api.Advert;
import cn.m4399.ad.api.MobileAds;
import cn.m4399.ad.api.VideoAdListener;
import cn.m4399.ad.control.ui.AndroidGameDetails;
import cn.m4399.ad.control.ui.TargetBrowseActivity;
import cn.m4399.ad.control.ui.VideoLandActivity;
import cn.m4399.support.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

/**
 * An app shows two rewarded videos: one whose action downloads an app (with a details page), one
 * whose action opens a web page. Run: mvn test -Dtest=M4399AdsExample
 */
@RunWith(RobolectricTestRunner.class)
public class M4399AdsExample {
    private final Advert[] loaded = new Advert[1];

    @Test
    public void run() throws Exception {
        AdServer server = new AdServer(new File("stubs/adserver"));
        String url = server.start();
        // The host decodes media: tell the shadow player about the served video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url + "/media/video.mp4"),
                new ShadowMediaPlayer.MediaInfo(15000, 100));

        Activity app = Robolectric.setupActivity(Activity.class);
        new MobileAds.Initializer(app.getApplicationContext())
                .withMedia(new AdMedia().withMediaId("snake-media"))
                .withOptions(new AdOptions().withServer(url))
                .withRequest(new AdRequest().withGender(AdRequest.Gender.Female).withBirthDay(20000101)
                        .withKeywords(Collections.singleton("arcade")).withUserId("player-7"))
                .initialize();
        System.out.println("SDK " + MobileAds.getVersion() + " inited: " + MobileAds.isInited());

        VideoLandActivity video = play(app, "video-apk");
        click(video, "m4399ad_id_ad_action_container_shared");
        AndroidGameDetails details = Robolectric.buildActivity(AndroidGameDetails.class,
                shadowOf(video).getNextStartedActivity()).setup().get();
        idle(1);
        System.out.println("details: " + text(details, "m4399ad_id_tv_target_name") + ", "
                + text(details, "m4399ad_id_tv_target_apk_size") + ", " + text(details, "m4399ad_id_tv_target_download_amount"));
        click(details, "m4399ad_id_btn_ad_action");
        System.out.println("download requested: " + shadowOf((DownloadManager)
                app.getSystemService(Activity.DOWNLOAD_SERVICE)).getRequestCount());
        click(video, "m4399ad_id_view_close_ad");

        video = play(app, "video-web");
        click(video, "m4399ad_id_btn_ad_action");
        Intent page = shadowOf(video).getNextStartedActivity();
        TargetBrowseActivity browse = Robolectric.buildActivity(TargetBrowseActivity.class, page).setup().get();
        WebView web = (WebView) browse.findViewById(ResourceHelper.getId("m4399sdk_support_webview_universal"));
        System.out.println("web page: " + shadowOf(web).getLastLoadedUrl());
        click(video, "m4399ad_id_view_close_ad");
        idle(1);
        System.out.println("video activity finished: " + video.isFinishing());
        System.out.println("server events: " + server.events);
        server.stop();
    }

    private VideoLandActivity play(Activity app, final String unit) throws Exception {
        loaded[0] = null;
        MobileAds.RewardedVideo ad = new MobileAds.RewardedVideo();
        ad.withUnitId(unit);
        ad.load(new VideoAdListener() {
            @Override
            public void onAdLoaded(Advert advert) {
                System.out.println(unit + ": onAdLoaded");
                loaded[0] = advert;
            }

            @Override
            public void onAdError(String message) {
                System.out.println(unit + ": onAdError " + message);
            }

            @Override
            public void onAdImpressed() {
                System.out.println(unit + ": onAdImpressed");
            }

            @Override
            public void onAdClicked() {
                System.out.println(unit + ": onAdClicked");
            }

            @Override
            public void onAdDismissed() {
                System.out.println(unit + ": onAdDismissed");
            }

            @Override
            public void onVideoPlayStart() {
                System.out.println(unit + ": onVideoPlayStart");
            }

            @Override
            public void onVideoPlayCompleted() {
                System.out.println(unit + ": onVideoPlayCompleted");
            }
        });
        for (int i = 0; i < 200 && loaded[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        loaded[0].show(app);
        VideoLandActivity video = Robolectric.buildActivity(VideoLandActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle(16);
        System.out.println(unit + ": timer " + text(video, "m4399ad_id_tv_video_timer"));
        return video;
    }

    private static void idle(int seconds) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, String id) {
        activity.findViewById(ResourceHelper.getId(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(ResourceHelper.getId(id))).getText().toString();
    }
}
