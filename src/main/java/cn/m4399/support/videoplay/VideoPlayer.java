/*
 * Wraps a platform player so that playback begins only once play() has been called, the
 * asynchronous prepare has finished and the host is not paused. Whichever of play(), onResume() or
 * onPrepared() completes that set calls start(), so callers may use them in any order. Player
 * events go to an optional PlayerListener.
 */
package cn.m4399.support.videoplay;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one video with the platform MediaPlayer: it starts once play() was asked, the player is
 * prepared and the host is not paused.
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private final MediaPlayerProxy mp = new MediaPlayerProxy();
    private PlayerListener listener;
    private boolean playRequested;
    private boolean paused;

    public VideoPlayer() {
        mp.setOnPreparedListener(this);
        mp.setOnCompletionListener(this);
        mp.setOnErrorListener(this);
    }

    /**
     * Preparation runs asynchronously and its result arrives later through onPrepared, so playback
     * never starts inside this call; checked and runtime failures alike are wrapped in
     * MPlayerException.
     */
    public void setDataSource(String url) throws MPlayerException {
        try {
            mp.setDataSource(url);
            mp.prepareAsync();
        } catch (IOException | RuntimeException e) {
            throw new MPlayerException(e);
        }
    }

    public void setDisplay(SurfaceDisplay display) {
        display.attach(mp);
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setLooping(boolean looping) {
        mp.setLooping(looping);
    }

    public void setVolume(float left, float right) {
        mp.setVolume(left, right);
    }

    public boolean isPrepared() {
        return mp.isPrepared();
    }

    public void play() throws MPlayerException {
        playRequested = true;
        try {
            start();
        } catch (IllegalStateException e) {
            throw new MPlayerException(e);
        }
    }

    private void start() {
        // The isPlaying check keeps several triggers that arrive during playback from starting it
        // again or repeating onPlayStart.
        if (playRequested && !paused && mp.isPrepared() && !mp.isPlaying()) {
            mp.start();
            if (listener != null) listener.onPlayStart(mp);
        }
    }

    public void onPause() {
        paused = true;
        if (mp.isPrepared() && mp.isPlaying()) mp.pause();
    }

    public void onResume() {
        paused = false;
        start();
    }

    public void onDestroy() {
        mp.release();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Sets the proxy's prepared flag before start(), whose guard reads mp.isPrepared().
        mp.prepared = true;
        start();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        if (listener != null) listener.onPlayComplete(mp);
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        if (listener != null) listener.onPlayInterrupted(mp);
        // Returning true marks the error as handled, so the platform does not also call
        // onCompletion.
        return true;
    }
}
