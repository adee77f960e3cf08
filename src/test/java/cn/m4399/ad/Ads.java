/*
 * Sets up the shared test harness and records ad callbacks. init starts one stub ad server per JVM
 * and tells Robolectric's media player the video's length. It then initializes the SDK against
 * that server with media "m1" and user "global", and clears what the server has recorded so far.
 * An Ads instance is itself the listener: each callback is appended to calls as a short string.
 * load, await and events poll with short sleeps, because results arrive on other threads. The main
 * looper must be idled for callbacks posted to it to run.
 */
package cn.m4399.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import adserver.AdServer;
import cn.m4399.ad.api.AdMedia;
import cn.m4399.ad.api.AdOptions;
import cn.m4399.ad.api.AdPrototype;
import cn.m4399.ad.api.AdRequest;
import cn.m4399.ad.api.Advert;
import cn.m4399.ad.api.MobileAds;
import cn.m4399.ad.api.VideoAdListener;
import cn.m4399.support.ResourceHelper;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Test helper: the ad server stand-in, an initialized SDK and a listener that records calls. */
public class Ads extends VideoAdListener {
    public final List<String> calls = new ArrayList<>();
    public Advert advert;
    /**
     * Static, so the server starts once and is reused by every later test in the same JVM; nothing
     * here stops it.
     */
    public static AdServer server;

    public static AdServer init(Activity app) throws Exception {
        if (server == null) {
            server = new AdServer(new File("stubs/adserver"));
            server.start();
        }
        // MediaInfo takes a duration and a preparation delay: the video lasts 15000 ms and
        // prepares after 100 ms. This is why video tests idle 16000 ms to get past completion.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/media/video.mp4"),
                new ShadowMediaPlayer.MediaInfo(15000, 100));
        new MobileAds.Initializer(app).withOptions(new AdOptions().withServer(server.url()))
                .withMedia(new AdMedia().withMediaId("m1"))
                .withRequest(new AdRequest().withUserId("global")).initialize();
        // Cleared after initialize, so each test counts only its own events and requests, whatever
        // init or earlier tests sent.
        server.events.clear();
        server.requests.clear();
        return server;
    }

    public static Ads load(AdPrototype ad) throws Exception {
        Ads ads = new Ads();
        ad.load(ads);
        // Returns after the first callback, which is "loaded" or "error ..."; advert stays null on
        // error.
        return ads.await(1);
    }

    /** Waits until the listener has had n calls. */
    public Ads await(int n) throws Exception {
        // At most 300 rounds of 10 ms, about 3 s. On timeout it returns quietly and the caller's
        // assertion fails instead. Each round idles the main looper so callbacks posted there get
        // delivered.
        for (int i = 0; i < 300 && calls.size() < n; i++) {
            Thread.sleep(10);
            idle(0);
        }
        return this;
    }

    public static void idle(int ms) {
        // idleFor moves the paused looper's clock ahead by ms and runs whatever becomes due;
        // idle(0) runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for n event reports, sorted: they travel on parallel connections. */
    public static List<String> events(int n) throws Exception {
        // Only sleeps, without idling the looper, because the reports travel over the network to
        // the server's own threads.
        for (int i = 0; i < 300 && server.events.size() < n; i++) {
            Thread.sleep(10);
        }
        List<String> sorted = new ArrayList<>(server.events);
        // Strings sort lexically, e.g. "20 x" after "2 x" but before "21 x".
        Collections.sort(sorted);
        return sorted;
    }

    public static android.view.View view(Activity a, String id) {
        return a.findViewById(ResourceHelper.getId(id));
    }

    @Override
    public void onAdLoaded(Advert advert) {
        // Set before the call is recorded, so once await(1) sees "loaded", advert is already
        // non-null.
        this.advert = advert;
        calls.add("loaded");
    }

    @Override
    public void onAdError(String message) {
        // Gives entries such as "error no ad for unit none", which tests compare whole.
        calls.add("error " + message);
    }

    @Override
    public void onAdImpressed() {
        calls.add("impressed");
    }

    @Override
    public void onAdClicked() {
        calls.add("clicked");
    }

    @Override
    public void onAdDismissed() {
        calls.add("dismissed");
    }

    @Override
    public void onVideoPlayStart() {
        calls.add("start");
    }

    @Override
    public void onVideoPlayCompleted() {
        calls.add("completed");
    }
}
