/*
 * Adds two no-op video hooks, play start and play completed, to AdListener's callbacks.
 */
package cn.m4399.ad.api;

public class VideoAdListener extends AdListener {
    public void onVideoPlayStart() {
    }

    public void onVideoPlayCompleted() {
    }
}
