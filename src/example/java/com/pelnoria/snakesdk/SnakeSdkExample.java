/*
 * Plays the engine's side for the SdkMain plug-in. It sets UnityPlayer.currentActivity to a
 * Robolectric activity, sets up ads and two video positions, shows one, starts vibration and
 * prints the shadow vibrator's state.
 */
package com.pelnoria.snakesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The engine's part: sets the current activity, then calls the plug-in as a game script does. */
@RunWith(RobolectricTestRunner.class)
public class SnakeSdkExample {

    @Test
    public void run() {
        // Set first: the calls below run with this activity current, and the vibrator read at the
        // end comes from the same activity.
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        SdkMain sdk = SdkMain.Instance("GameManager");
        sdk.AdsIniti("app-1");
        sdk.VideoAdsIniti("pos-a,pos-b");
        sdk.ShowVideoAd("pos-a");
        sdk.StartVibrator("300", "128");
        Vibrator vibrator = (Vibrator) UnityPlayer.currentActivity.getSystemService(Activity.VIBRATOR_SERVICE);
        System.out.println("Vibrator: vibrating=" + shadowOf(vibrator).isVibrating()
                + ", for " + shadowOf(vibrator).getMilliseconds() + " ms");
    }
}
