/*
 * Full-screen detail page for the target app of a VideoMaterial, which arrives as the
 * "ad_material" intent extra. populateDetails fills the icon, name, size, download count, labels,
 * up to five thumbnails and the description. bindActions wires the close and action buttons.
 * Tapping a thumbnail opens a ViewPager gallery over every screenshot. screenshots is shared
 * state: populateDetails sets it and the adapter, the layout params and the indicator read it, so
 * it must run before any gallery call. Back closes the gallery first and only then leaves the
 * page.
 */
package cn.m4399.ad.control.ui;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.ad.model.action.AdAction;
import cn.m4399.ad.model.material.VideoMaterial;
import cn.m4399.support.AppContext;
import cn.m4399.support.LayoutInflators;
import cn.m4399.support.ResourceHelper;
import cn.m4399.support.serialize.SerializableJSONArray;
import cn.m4399.support.transition.TransitionHelper;

import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;

public class AndroidGameDetails extends FragmentActivity {
    /**
     * Set in onCreate; populateDetails and bindActions dereference it, so they depend on onCreate
     * having run. The cast fails if the extra is not a VideoMaterial.
     */
    VideoMaterial material;
    /**
     * Null until openGallery first runs; hideGallery and showGalleryAt use it without a check.
     */
    private ViewPager screenshotPager;
    private SerializableJSONArray screenshots;

    /**
     * The first back press only closes an open gallery. A later one hides the content and the
     * close button, then runs the exit transition.
     */
    @Override
    public void onBackPressed() {
        if (isGalleryShowing()) {
            hideGallery();
        } else {
            // INVISIBLE rather than GONE keeps their space, so the layout doesn't reflow while the
            // exit transition plays.
            findViewById(ResourceHelper.getId("m4399ad_id_ll_detail_content"))
                    .setVisibility(View.INVISIBLE);
            findViewById(ResourceHelper.getId("m4399ad_id_close_page_or_dialog"))
                    .setVisibility(View.INVISIBLE);
            TransitionHelper.exit(this, 150L);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A translucent window format lets transparent parts of the layout show what lies behind
        // the activity.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(ResourceHelper.getLayoutId("m4399ad_fragment_target_details"));
        material = (VideoMaterial) getIntent().getSerializableExtra("ad_material");
        // The callback receives this activity.
        TransitionHelper.enter(this, 200L, new TransitionCallback(this));
    }

    private int getDimenPixelSize(int resId) {
        return ResourceHelper.getResources().getDimensionPixelSize(resId);
    }

    private View inflateView(int resId) {
        return LayoutInflators.getInflator().inflate(resId, null, false);
    }

    /**
     * Counts under 10000 are shown as they are. Larger ones are passed in units of ten thousand as
     * a double, so 25000 becomes 2.5 for the 10k format.
     */
    private String formatDownloadAmount(long n) {
        if (n < 10000) {
            return getString(ResourceHelper.getStringId("m4399ad_fmt_target_download_amount_1"), n);
        } else {
            return getString(ResourceHelper.getStringId("m4399ad_fmt_target_download_amount_10k"),
                    n / 10000.0);
        }
    }

    /**
     * Every thumbnail gets the same fixed size from dimens, and a right margin goes on all but the
     * last. The check uses the full array length, so with eight screenshots the fifth (last shown)
     * thumbnail still gets the margin.
     */
    private LinearLayout.LayoutParams createScreenshotLayoutParams(int index) {
        int w = getDimenPixelSize(ResourceHelper.getDimenId("m4399ad_iv_target_screenshot_width"));
        int h = getDimenPixelSize(ResourceHelper.getDimenId("m4399ad_iv_target_screenshot_height"));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
        if (index != screenshots.length() - 1) {
            layoutParams.rightMargin =
                    getDimenPixelSize(ResourceHelper.getDimenId("m4399ad_iv_target_screenshot_margin"));
        }
        return layoutParams;
    }

    /**
     * Casts the action to TargetApk, so this fails for materials whose action is of another kind.
     */
    final void populateDetails() {
        final AdAction.TargetApk action = (AdAction.TargetApk) material.getAdAction();
        // Kept in a field because the gallery adapter and the indicator read it long after this
        // method returns.
        screenshots = action.getScreenShots();

        ((NetworkImageView) findViewById(ResourceHelper.getId("m4399ad_id_iv_target_icon")))
                .setImageUrl(action.getIconUrl(), AppContext.getImageLoader());

        ((TextView) findViewById(ResourceHelper.getId("m4399ad_id_tv_target_name")))
                .setText(action.getAppName());

        ((TextView) findViewById(ResourceHelper.getId("m4399ad_id_tv_target_desc")))
                .setText(action.getLongDesc());

        ((TextView) findViewById(ResourceHelper.getId("m4399ad_id_tv_target_apk_size")))
                .setText(
                        getString(ResourceHelper.getStringId("m4399ad_fmt_target_apk_size"),
                                (float) action.getSizeInByte() / (1024 * 1024))
                );

        ((TextView) findViewById(ResourceHelper.getId("m4399ad_id_tv_target_download_amount"))).setText(
                formatDownloadAmount(action.getAmountDownload()));

        // Insert label tags to labels containers.
        JSONArray labels = action.getLabels();
        // Each label is inflated from its own layout and added with wrap-content size. Every
        // label, the last one included, gets the same right margin.
        LinearLayout llLabelsContainer = (LinearLayout) findViewById(
                ResourceHelper.getId("m4399ad_id_ll_target_labels_container"));
        for (int i = 0; i < labels.length(); i++) {
            String text = labels.optString(i);
            TextView tv = (TextView) inflateView(ResourceHelper.getLayoutId("m4399ad_tv_target_label"));
            tv.setText(text);

            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
            // Make gap
            lp.rightMargin = getDimenPixelSize(ResourceHelper.getDimenId("m4399ad_iv_target_label_margin"));

            llLabelsContainer.addView(tv, lp);
        }

        final LinearLayout llScreenshotContainer =
                (LinearLayout) findViewById(ResourceHelper.getId("m4399ad_id_ll_target_screenshot_container"));

        // Insert screen shots if provided.
        if (screenshots.length() != 0) {
            // At most five thumbnails are added. Each click listener carries its index so the
            // gallery can open on that screenshot.
            for (int index = 0; index < screenshots.length() && index < 5; index++) {
                String url = screenshots.optString(index);
                NetworkImageView iv = (NetworkImageView) inflateView(
                        ResourceHelper.getLayoutId("m4399ad_iv_target_screenshot_thumbnail"));
                iv.setImageUrl(url, AppContext.getImageLoader());
                iv.setOnClickListener(new ScreenshotClickListener(this, index));
                llScreenshotContainer
                        .addView(iv, createScreenshotLayoutParams(index));
            }
        } else {
            // GONE takes the empty container out of the layout entirely, so it leaves no blank
            // strip.
            llScreenshotContainer.setVisibility(View.GONE);
        }

        // Insert description title
        ((TextView) findViewById(ResourceHelper.getId("m4399ad_id_tv_target_desc_title")))
                .setText(ResourceHelper.getStringId("m4399ad_target_desc_title"));

        // Insert description
        ((TextView) findViewById(ResourceHelper.getId("m4399ad_id_tv_target_desc")))
                .setText(Html.fromHtml(action.getLongDesc()));

        // The action button is made visible only after all the details above are filled in.
        findViewById(ResourceHelper.getId("m4399ad_id_btn_ad_action")).setVisibility(View.VISIBLE);
    }

    /**
     * Needs openGallery to have created screenshotPager. The container is hidden at once, and the
     * fade-out is started on the pager.
     */
    final void hideGallery() {
        findViewById(ResourceHelper.getId("m4399ad_id_fl_target_screenshot_container")).setVisibility(View.GONE);

        final Animation animation = AnimationUtils.loadAnimation(
                AppContext.getAppContext(),
                ResourceHelper.getAnimId("m4399ad_anim_fade_out"));// loading the animation

        screenshotPager.startAnimation(animation);
    }

    /**
     * The action button's label comes from the material's action. The click listeners receive this
     * activity.
     */
    final void bindActions() {
        // Close page or dialog
        findViewById(ResourceHelper.getId("m4399ad_id_close_page_or_dialog"))
                .setOnClickListener(new CloseClickListener(this));

        // The first action
        ((Button) findViewById(ResourceHelper.getId("m4399ad_id_btn_ad_action")))
                .setText(material.getAdAction().getActionText());

        findViewById(ResourceHelper.getId("m4399ad_id_btn_ad_action"))
                .setOnClickListener(new ActionClickListener(this));
    }

    /**
     * Whether the gallery is open is read only from its container's visibility; no separate flag
     * is kept.
     */
    private boolean isGalleryShowing() {
        int visibility = findViewById(ResourceHelper.getId("m4399ad_id_fl_target_screenshot_container")).getVisibility();
        return visibility == View.VISIBLE;
    }

    /**
     * Converts the zero-based page to one-based, so page 0 of six screenshots passes 1 and 6 to
     * the format.
     */
    private void updateScreenshotIndicator(int position) {
        ((TextView) findViewById(ResourceHelper.getId("m4399ad_id_target_screenshot_indicator")))
                .setText(getString(ResourceHelper.getStringId("m4399ad_fmt_target_gallery_indicator"),
                        position + 1, screenshots.length()));
    }

    /**
     * Jumps without smooth scrolling so the fade-in starts on the right page. The indicator is
     * updated here as well, because reopening on the page already selected does not trigger
     * onPageSelected.
     */
    private void showGalleryAt(int position) {
        findViewById(ResourceHelper.getId("m4399ad_id_fl_target_screenshot_container")).
                setVisibility(View.VISIBLE);

        screenshotPager.setCurrentItem(position, false);
        final Animation animation = AnimationUtils.loadAnimation(
                AppContext.getAppContext(),
                ResourceHelper.getAnimId("m4399ad_anim_fade_in"));// loading the animation

        screenshotPager.startAnimation(animation);

        updateScreenshotIndicator(position);
    }

    /**
     * The pager, its adapter and the page listener are set up once, on the first open. Later opens
     * reuse them, so no listener is added twice.
     */
    final void openGallery(int position) {
        if (screenshotPager == null) {
            screenshotPager = (ViewPager) findViewById(ResourceHelper.getId("m4399ad_id_target_screenshot_gallery"));
            ScreenshotAdapter galleryAdapter = new ScreenshotAdapter();
            screenshotPager.setAdapter(galleryAdapter);
            screenshotPager.addOnPageChangeListener(new PageChangeListener());
        }

        showGalleryAt(position);
    }

    /**
     * Counts the whole screenshot array, so swiping can reach screenshots beyond the five shown as
     * thumbnails.
     */
    class ScreenshotAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return screenshots.length();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Pages are keyed by their own view, since instantiateItem returns the view it adds.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position,
                                @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // Uses the larger overall layout, not the thumbnail one. The click listener is handed
            // this adapter, not the activity.
            NetworkImageView iv = (NetworkImageView) inflateView(
                    ResourceHelper.getLayoutId("m4399ad_iv_target_screenshot_overall"));
            iv.setImageUrl(screenshots.optString(position), AppContext.getImageLoader());
            iv.setOnClickListener(new ScreenshotPageClickListener(this));
            container.addView(iv);

            return iv;
        }
    }

    /**
     * Only page selection matters here: it keeps the indicator in step as the user swipes.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updateScreenshotIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
