/*
 * Serves as the entry point that Unity calls. Instance returns one shared SdkMain and refreshes
 * the current Unity activity and the target object name on every call. The instance methods
 * forward ad and vibration requests to their helpers.
 */
package com.pelnoria.snakesdk;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class SdkMain {
    private static SdkMain _instance;
    AdsSdk adsSdk = new AdsSdk();
    AndroidTools androidTools = new AndroidTools();
    static Activity activity;
    public static String GameObjectName;
    public static SdkMain Instance(String gameObjectName){
        if(_instance == null){
            _instance = new SdkMain();
        }
        activity = UnityPlayer.currentActivity;
        GameObjectName = gameObjectName;
        return _instance;
    }
    public void AdsIniti(String AppID){
        adsSdk.initSdk(AppID, activity);
    }

    public void VideoAdsIniti(String PosID){
        adsSdk.InitiVideoAds(PosID);
    }

    public void ShowVideoAd(String PosID){
        adsSdk.ShowVideoAds(PosID);
    }

    public void StartVibrator(String Millisecond, String amplitude){
        // Vibration arguments arrive from Unity as strings; non-numeric text makes parseLong or
        // parseInt throw NumberFormatException.
        androidTools.OnVibrator(Long.parseLong(Millisecond),Integer.parseInt(amplitude));
    }

}
