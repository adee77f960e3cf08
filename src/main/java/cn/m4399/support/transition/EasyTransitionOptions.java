package cn.m4399.support.transition;

import android.app.Activity;
import android.view.View;

/**
 * The calling activity and the views it shares with the activity it starts.
 */
public class EasyTransitionOptions {
    final Activity activity;
    final View[] views;

    private EasyTransitionOptions(Activity activity, View[] views) {
        this.activity = activity;
        this.views = views;
    }

    public static EasyTransitionOptions makeTransitionOptions(Activity activity, View... views) {
        return new EasyTransitionOptions(activity, views);
    }
}
