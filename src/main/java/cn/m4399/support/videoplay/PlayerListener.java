/*
 * Callbacks for a play's start, completion and interruption, each with its player.
 */
package cn.m4399.support.videoplay;

public interface PlayerListener {
    void onPlayStart(MediaPlayerProxy mp);

    void onPlayComplete(MediaPlayerProxy mp);

    void onPlayInterrupted(MediaPlayerProxy mp);
}
