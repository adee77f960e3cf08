package cn.m4399.ad.model.material;

import cn.m4399.support.Logger;
import cn.m4399.support.videoplay.MPlayerException;
import cn.m4399.support.videoplay.VideoFrameCache;
import cn.m4399.support.videoplay.VideoPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Prepares a video's player (and caches its first frame) before the ad is shown.
 */
public final class VideoPreloader {
    private static final Map<String, VideoPlayer> sPlayers = new HashMap<>();

    public static void preload(VideoMaterial material) {
        final String url = material.getVideoUrl();
        try {
            VideoPlayer player = new VideoPlayer();
            player.setDataSource(url);
            sPlayers.put(url, player);
        } catch (MPlayerException e) {
            Logger.e("Preload video failed: %s", e.getMessage());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoFrameCache.fetch(url);
            }
        }).start();
    }

    /**
     * Hands the preloaded player over once; null when there is none.
     */
    public static VideoPlayer getPreloaded(String url) {
        return sPlayers.remove(url);
    }
}
