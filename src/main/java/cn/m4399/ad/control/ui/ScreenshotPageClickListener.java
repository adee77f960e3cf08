package cn.m4399.ad.control.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;

/**
 * A tap on a gallery page closes the gallery of the details page that holds the pager.
 */
class ScreenshotPageClickListener implements View.OnClickListener {
    ScreenshotPageClickListener(PagerAdapter adapter) {
    }

    @Override
    public void onClick(View v) {
        ((AndroidGameDetails) ((View) v.getParent()).getContext()).hideGallery();
    }
}
