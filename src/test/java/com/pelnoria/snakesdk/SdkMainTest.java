/*
 * Tests SdkMain, which answers a named game object through UnityPlayer. Every message is recorded
 * in UnityPlayer.messages as a string like "GameManager.VideoAdLoaded(a)". setUp points
 * UnityPlayer at a fresh activity and clears the messages before creating the instance.
 */
package com.pelnoria.snakesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SdkMainTest {
    private SdkMain sdk;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
        // "GameManager" is the receiver name that prefixes every message.
        sdk = SdkMain.Instance("GameManager");
    }

    @Test
    public void adsInitiSendsResult() {
        sdk.AdsIniti("app-1");
        // An empty app id reports false; "app-1" reports true.
        sdk.AdsIniti("");
        assertEquals(Arrays.asList("GameManager.AsdSDKInitiResult(true)",
                "GameManager.AsdSDKInitiResult(false)"), UnityPlayer.messages);
    }

    @Test
    public void videoAdsInitiLoadsEachId() {
        sdk.AdsIniti("app-1");
        UnityPlayer.messages.clear();
        // Ids are comma-separated, and each one loaded is reported in order.
        sdk.VideoAdsIniti("a,b");
        assertEquals(Arrays.asList("GameManager.VideoAdLoaded(a)", "GameManager.VideoAdLoaded(b)"),
                UnityPlayer.messages);
    }

    @Test
    public void showVideoAdPlaysOrFails() {
        sdk.AdsIniti("app-1");
        // The empty id before the comma is never loaded, so showing "" fails with "/video not
        // loaded".
        sdk.VideoAdsIniti(",a");
        UnityPlayer.messages.clear();
        sdk.ShowVideoAd("a");
        sdk.ShowVideoAd("");
        assertEquals(Arrays.asList("GameManager.VideoAdShow(a)", "GameManager.VideoAdComplete(a)",
                "GameManager.VideoAdClosed(a)", "GameManager.VideoAdFailed(/video not loaded)"),
                UnityPlayer.messages);
    }

    @Test
    public void startVibratorVibrates() {
        // Both arguments are strings; the duration "300" reaches the Vibrator as 300 ms.
        sdk.StartVibrator("300", "128");
        Vibrator vibrator = (Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }
}
