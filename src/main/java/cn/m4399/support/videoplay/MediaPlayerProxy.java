package cn.m4399.support.videoplay;

import android.media.MediaPlayer;

/**
 * A platform MediaPlayer that knows whether it has been prepared.
 */
public class MediaPlayerProxy extends MediaPlayer {
    boolean prepared;

    public boolean isPrepared() {
        return prepared;
    }
}
