/*
 * Opens the details page's screenshot gallery at the index fixed when this listener was made.
 */
package cn.m4399.ad.control.ui;

import android.view.View;

class ScreenshotClickListener implements View.OnClickListener {
    private final AndroidGameDetails mDetails;
    private final int mIndex;

    ScreenshotClickListener(AndroidGameDetails details, int index) {
        mDetails = details;
        mIndex = index;
    }

    @Override
    public void onClick(View v) {
        mDetails.openGallery(mIndex);
    }
}
