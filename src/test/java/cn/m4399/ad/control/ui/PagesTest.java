/*
 * Robolectric tests of the SDK's full-screen pages and its network dialog. AndroidGameDetails is
 * built from a parsed apk material. It formats download counts and size, lists labels, and shows
 * thumbnails that open a screenshot viewer, which back closes before the page. Its action button
 * enqueues a download. TargetBrowseActivity shows an error panel whose text depends on the WebView
 * error, and clicking the panel shows the WebView again. NetworkConfirmDialog confirms at once
 * when online, asks when offline, and confirms itself once the network returns and the host
 * activity is resumed. network() sets the shadowed active network; clicks records the `which`
 * passed to the listener.
 */
package cn.m4399.ad.control.ui;

import static cn.m4399.ad.Ads.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.m4399.ad.Ads;
import cn.m4399.ad.model.material.AdMaterial;
import cn.m4399.support.ResourceHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * The controller is kept, not just the activity, so a test can pause and resume it.
     */
    private final ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();
    private final List<Object> clicks = new ArrayList<>();
    private final DialogInterface.OnClickListener listener = (d, which) -> clicks.add(which);

    @Before
    public void setUp() throws Exception {
        Ads.init(app.get());
    }

    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline; a connected Wi-Fi NetworkInfo means online.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private AndroidGameDetails details(long downloads) throws Exception {
        // Six screenshots are given, while the page shows only five thumbnails and its indicator
        // still counts six.
        String shots = "'s1','s2','s3','s4','s5','s6'";
        // Single-quoted JSON is accepted by org.json. A size of 1048576 bytes is shown as "1.0
        // MB".
        JSONObject json = new JSONObject("{'type':'video','action':{'type':'apk','url':'http://x/g.apk','name':'G','size':1048576,"
                + "'downloads':" + downloads + ",'labels':['a','b'],'screenshots':[" + shots + "]}}");
        Intent intent = new Intent().putExtra("ad_material", AdMaterial.parse(json));
        return Robolectric.buildActivity(AndroidGameDetails.class, intent).setup().get();
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    @Test
    public void detailsShowAppGalleryAndAction() throws Exception {
        AndroidGameDetails page = details(25000);
        // 万 is ten thousand, so 25000 is shown as 2.5万; 9999, checked at the end, stays a plain
        // number.
        assertEquals("2.5万 downloads", text(page, "m4399ad_id_tv_target_download_amount"));
        assertEquals("1.0 MB", text(page, "m4399ad_id_tv_target_apk_size"));
        assertEquals(2, ((ViewGroup) view(page, "m4399ad_id_ll_target_labels_container")).getChildCount());
        ViewGroup thumbs = (ViewGroup) view(page, "m4399ad_id_ll_target_screenshot_container");
        assertEquals(5, thumbs.getChildCount());
        // The thumbnail at index 1 opens the viewer on the second screenshot, so the indicator
        // reads "2/6".
        thumbs.getChildAt(1).performClick();
        assertEquals("2/6", text(page, "m4399ad_id_target_screenshot_indicator"));
        // The first back press only hides the screenshot viewer; the page stays open.
        page.onBackPressed();
        assertEquals(View.GONE, view(page, "m4399ad_id_fl_target_screenshot_container").getVisibility());
        assertFalse(page.isFinishing());
        view(page, "m4399ad_id_btn_ad_action").performClick();
        // For an apk action, the button enqueues exactly one DownloadManager request.
        assertEquals(1, shadowOf((DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        view(page, "m4399ad_id_close_page_or_dialog").performClick();
        assertTrue(page.isFinishing());
        assertEquals("9999 downloads", text(details(9999), "m4399ad_id_tv_target_download_amount"));
    }

    @Test
    public void webPageLoadsAndShowsErrorThenReloads() {
        Intent intent = new Intent().putExtra("cn.m4399.ad.KEY_TARGET_URL", "http://example.test/p");
        TargetBrowseActivity page = Robolectric.buildActivity(TargetBrowseActivity.class, intent).setup().get();
        WebView web = (WebView) view(page, "m4399sdk_support_webview_universal");
        assertEquals("http://example.test/p", shadowOf(web).getLastLoadedUrl());
        // -8 is WebViewClient.ERROR_TIMEOUT. Reported while online, it is shown as "Timed out:"
        // plus the description.
        shadowOf(web).getWebViewClient().onReceivedError(web, -8, "slow", "http://example.test/p");
        assertEquals("Timed out: slow", text(page, "m4399sdk_support_tv_network_error"));
        network(false);
        // After going offline, the -2 (ERROR_HOST_LOOKUP) failure is shown as "No network:" plus
        // the description.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", "http://example.test/p");
        assertEquals("No network: down", text(page, "m4399sdk_support_tv_network_error"));
        View panel = view(page, "hykb_ripple_network_error");
        // Clicking the error panel hides it and makes the WebView visible again.
        panel.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void networkDialogConfirmsOnlineOrByButtons() {
        int[] text = {android.R.string.dialog_alert_title, android.R.string.ok, android.R.string.cancel};
        // Robolectric starts with a connected network, so the listener gets BUTTON_POSITIVE right
        // away and no answer is needed.
        NetworkConfirmDialog.showOrConfirm(app.get(), text, listener);
        assertEquals(Dialog.BUTTON_POSITIVE, clicks.remove(0));
        network(false);
        // Offline, a dialog is shown and nothing is reported until a button is pressed.
        NetworkConfirmDialog.showOrConfirm(app.get(), text, listener);
        assertTrue(clicks.isEmpty());
        ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getId("m4399ad_id_alert_cancel")).performClick();
        assertEquals(Dialog.BUTTON_NEGATIVE, clicks.remove(0));
        NetworkConfirmDialog.showOrConfirm(app.get(), text, listener);
        ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getId("m4399ad_id_alert_sure")).performClick();
        assertEquals(Dialog.BUTTON_POSITIVE, clicks.remove(0));
    }

    @Test
    public void networkDialogConfirmsWhenBackWhileResumedAndUnregisters() {
        // The receiver count is taken before the dialog registers for connectivity changes, so the
        // last assertion shows it unregistered again.
        int receivers = shadowOf(app.get().getApplication()).getRegisteredReceivers().size();
        network(false);
        NetworkConfirmDialog.showOrConfirm(app.get(), new int[]{android.R.string.ok, android.R.string.ok,
                android.R.string.cancel}, listener);
        // While paused, a broadcast saying the network is back does not confirm.
        app.pause();
        network(true);
        app.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertTrue(clicks.isEmpty());
        // On resume, with the network now on, the dialog confirms, dismisses itself and drops its
        // receiver.
        app.resume();
        ShadowLooper.idleMainLooper();
        assertEquals(Dialog.BUTTON_POSITIVE, clicks.remove(0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(receivers, shadowOf(app.get().getApplication()).getRegisteredReceivers().size());
    }
}
