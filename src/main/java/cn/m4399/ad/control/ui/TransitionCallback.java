/*
 * Runs populateDetails before bindActions, both when the animation ends.
 */
package cn.m4399.ad.control.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Fills the details page once it has entered.
 */
class TransitionCallback extends AnimatorListenerAdapter {
    private final AndroidGameDetails mDetails;

    TransitionCallback(AndroidGameDetails details) {
        mDetails = details;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        mDetails.populateDetails();
        mDetails.bindActions();
    }
}
