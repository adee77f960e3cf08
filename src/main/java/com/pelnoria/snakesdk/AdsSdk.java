/*
 * Connects a Unity game to the AdUnionSDK video ads. initSdk starts the SDK with an app id and
 * reports the outcome to Unity. InitiVideoAds creates one AdUnionVideo per placement id, and
 * ShowVideoAds plays one of them. Each callback is forwarded through UnityPlayer.UnitySendMessage
 * to the object named in SdkMain.GameObjectName, with the placement id as the argument so the game
 * can tell ads apart. Each video is built with the activity stored by initSdk, so calling initSdk
 * first gives them a non-null activity.
 */
package com.pelnoria.snakesdk;

import android.app.Activity;
import android.util.Log;

import com.mob4399.adunion.AdUnionSDK;
import com.mob4399.adunion.AdUnionVideo;
import com.mob4399.adunion.listener.OnAuInitListener;
import com.mob4399.adunion.listener.OnAuVideoAdListener;
import com.unity3d.player.UnityPlayer;

import java.util.Hashtable;

public class AdsSdk {

    private Activity activity;
    /**
     * Maps each placement id to its video object; registering the same id again replaces the
     * earlier object, so only the latest one can be shown.
     */
    Hashtable<String,AdUnionVideo> adUnionVideoHashtable = new Hashtable<String, AdUnionVideo>();
    public void initSdk(String AppId,Activity activity){
        this.activity = activity;
        // onAuInitListener is declared below, but as a field initializer it is already assigned
        // before any method can run.
        AdUnionSDK.init(this.activity, AppId, onAuInitListener);
    }
    private OnAuInitListener onAuInitListener = new OnAuInitListener() {
        @Override
        public void onSucceed() {
            Log.e("AdsSdk","onFailed: 4399广告初始化成功");
            // The method name AsdSDKInitiResult must match a method on the Unity object, which
            // receives the string "true" or "false".
            UnityPlayer.UnitySendMessage(SdkMain.GameObjectName,"AsdSDKInitiResult","true");
        }

        @Override
        public void onFailed(String s) {
            UnityPlayer.UnitySendMessage(SdkMain.GameObjectName, "AsdSDKInitiResult", "false");
            Log.e("AdsSdk","onFailed: 4399广告初始化失败");

        }
    };

    public void InitiVideoAds(String posIds){
        // Ids are split on commas with no trimming, so "a, b" yields "a" and " b", and an empty
        // string yields one empty id.
        String[] ids = posIds.split(",");
        for (int i = 0; i < ids.length; i++){
            InitiVideoAd(ids[i]);
        }
    }
    private void InitiVideoAd(String PosId) {
        // The anonymous listener captures PosId, so every callback below reports which placement
        // it belongs to.
        AdUnionVideo adUnionVideo = new AdUnionVideo(activity,PosId, new OnAuVideoAdListener() {
            @Override
            public void onVideoAdLoaded() {
                //视频广告获取成功
                UnityPlayer.UnitySendMessage(SdkMain.GameObjectName, "VideoAdLoaded", PosId);
                Log.e("VideoAds", "VideoAd loaded");
            }
            @Override
            public void onVideoAdShow() {
                 //视频广告展示成功
                UnityPlayer.UnitySendMessage(SdkMain.GameObjectName, "VideoAdShow", PosId);
                Log.e("VideoAds","VideoAd show");
            }
            @Override
            public void onVideoAdFailed(String s) {
                //视频加载失败
                UnityPlayer.UnitySendMessage(SdkMain.GameObjectName, "VideoAdFailed", PosId + '/' + s);
                Log.e("VideoAds",s);
            }
            @Override
            public void onVideoAdClicked() {
                //视频广告点击
                UnityPlayer.UnitySendMessage(SdkMain.GameObjectName, "VideoAdClicked", PosId);
                Log.e("VideoAds","VideoAd clicked");
            }
            @Override
            public void onVideoAdClosed() {
                 // 视频广告关闭
                UnityPlayer.UnitySendMessage(SdkMain.GameObjectName, "VideoAdClosed", PosId);
                Log.e("VideoAds","VideoAd closed");
            }
            @Override
            public void onVideoAdComplete() {
                // 视频广告播放完毕
                UnityPlayer.UnitySendMessage(SdkMain.GameObjectName, "VideoAdComplete", PosId);
                Log.e("VideoAds","VideoAd complete");
            }
        });
        adUnionVideoHashtable.put(PosId, adUnionVideo);
    }

    public void ShowVideoAds(String posId){
        // posId must be one of the ids registered through InitiVideoAds, because the lookup result
        // is used directly.
        adUnionVideoHashtable.get(posId).show();
    }
}
