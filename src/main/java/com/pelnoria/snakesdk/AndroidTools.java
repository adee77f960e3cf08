/*
 * Vibrates the device for a given duration, using a one-shot effect that honours the amplitude on
 * Android 8.0 (API 26) and later, and the duration-only call before that.
 */
package com.pelnoria.snakesdk;

import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class AndroidTools {
    Vibrator vibrator;
    public void OnVibrator(long Millisecond , int amplitude){
        // The Vibrator service is looked up once from SdkMain.activity and then reused, so
        // SdkMain.Instance must have set that activity first.
        if(vibrator == null)
            vibrator =(Vibrator)SdkMain.activity.getSystemService(SdkMain.activity.VIBRATOR_SERVICE);
        if(vibrator.hasVibrator()){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                VibrationEffect vibrationEffect = VibrationEffect.createOneShot(Millisecond,amplitude);
                vibrator.vibrate(vibrationEffect);
            }
            else
                vibrator.vibrate(Millisecond);
        }
    }
}
