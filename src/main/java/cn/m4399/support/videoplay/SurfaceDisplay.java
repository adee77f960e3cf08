/*
 * Keeps a player drawing on a SurfaceView across surface changes. It sets the display when the
 * surface exists and clears it when the surface is destroyed.
 */
package cn.m4399.support.videoplay;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Gives a player the surface of a SurfaceView whenever the surface exists.
 */
public class SurfaceDisplay implements SurfaceHolder.Callback {
    private final SurfaceView mView;
    private MediaPlayer mPlayer;

    public SurfaceDisplay(SurfaceView view) {
        mView = view;
    }

    void attach(MediaPlayer player) {
        mPlayer = player;
        SurfaceHolder holder = mView.getHolder();
        // Registering the callback covers a surface created later.
        holder.addCallback(this);
        // A surface that already exists raises no surfaceCreated, so it is given to the player
        // here.
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clears the display so the player stops using a surface that no longer exists.
        mPlayer.setDisplay(null);
    }
}
