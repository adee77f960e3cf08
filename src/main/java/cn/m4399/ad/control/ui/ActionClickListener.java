/*
 * Action view listener of a details page; it runs the page's material action with the page itself
 * as the activity.
 */
package cn.m4399.ad.control.ui;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    private final AndroidGameDetails mDetails;

    ActionClickListener(AndroidGameDetails details) {
        mDetails = details;
    }

    @Override
    public void onClick(View v) {
        mDetails.material.onAdAction(mDetails);
    }
}
