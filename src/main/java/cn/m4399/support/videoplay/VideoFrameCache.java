package cn.m4399.support.videoplay;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;
import java.util.Map;

/**
 * First frames of videos, by URL.
 */
public final class VideoFrameCache {
    private static final Map<String, Bitmap> sFrames = new HashMap<>();

    public static synchronized Bitmap get(String url) {
        return sFrames.get(url);
    }

    /**
     * Decodes the first frame; blocks, so call it off the main thread.
     */
    public static void fetch(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap<String, String>());
            Bitmap frame = retriever.getFrameAtTime();
            if (frame != null) {
                synchronized (VideoFrameCache.class) {
                    sFrames.put(url, frame);
                }
            }
        } catch (RuntimeException e) {
            // No frame for this video; the preview stays as inflated.
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
