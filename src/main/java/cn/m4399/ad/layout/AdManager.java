/*
 * Process-wide singleton that holds the setup from MobileAds.Initializer (request, options, media
 * and downloader) and one current AdListener. Ad archetypes read the current listener when they
 * incubate an ad, and a rewarded video puts its captured listener back here when shown. The slot
 * is therefore shared by every ad and holds whatever was set last.
 */
package cn.m4399.ad.layout;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import cn.m4399.ad.api.AdListener;
import cn.m4399.ad.api.AdMedia;
import cn.m4399.ad.api.AdOptions;
import cn.m4399.ad.api.AdRequest;
import cn.m4399.ad.api.MobileAds;
import cn.m4399.ad.spi.Downloader;
import cn.m4399.support.AppContext;

/**
 * Holds what the Initializer gave and the listener of the ad being incubated or shown.
 */
public final class AdManager {
    private static final AdManager sInstance = new AdManager();
    /**
     * Used when the app gives no downloader: the system DownloadManager.
     */
    private static final Downloader DEFAULT_DOWNLOADER = new Downloader() {
        @Override
        public void download(Context context, String url, String appName) {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // One request per call, titled with appName; the system service then carries out the
            // download.
            dm.enqueue(new DownloadManager.Request(Uri.parse(url)).setTitle(appName));
        }
    };

    private boolean mInited;
    private AdRequest mAdRequest;
    private AdOptions mOptions;
    private AdMedia mMedia;
    private Downloader mDownloader;
    private AdListener mAdListener;

    public static AdManager getInstance() {
        return sInstance;
    }

    public static String getVersion() {
        return "1.0.0";
    }

    public void initialize(MobileAds.Initializer initializer) {
        // AppContext is set first, and mInited becomes true only after every field is stored.
        AppContext.init(initializer.getAppContext());
        mAdRequest = initializer.getAdRequest();
        mOptions = initializer.getOptions();
        mMedia = initializer.getAdMedia();
        setDownloader(initializer.getDownloader());
        mInited = true;
    }

    /**
     * Only the flag and the listener are cleared; request, options, media and downloader keep
     * their values until the next initialize.
     */
    public void clean() {
        mInited = false;
        mAdListener = null;
    }

    public boolean isInited() {
        return mInited;
    }

    public void setDownloader(Downloader downloader) {
        // A null downloader means the system DownloadManager default, so getDownloader does not
        // return null after this call.
        mDownloader = downloader == null ? DEFAULT_DOWNLOADER : downloader;
    }

    public Downloader getDownloader() {
        return mDownloader;
    }

    public AdRequest getAdRequest() {
        return mAdRequest;
    }

    public AdOptions getOptions() {
        return mOptions;
    }

    public AdMedia getMedia() {
        return mMedia;
    }

    public AdListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }
}
