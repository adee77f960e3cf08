/*
 * Close view of a details page; it takes the same path as a back key press through the page's
 * onBackPressed.
 */
package cn.m4399.ad.control.ui;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    private final AndroidGameDetails mDetails;

    CloseClickListener(AndroidGameDetails details) {
        mDetails = details;
    }

    @Override
    public void onClick(View v) {
        mDetails.onBackPressed();
    }
}
