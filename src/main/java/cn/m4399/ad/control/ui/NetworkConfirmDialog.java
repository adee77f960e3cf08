/*
 * Asks the user to confirm an action when there is no network. showOrConfirm skips the dialog and
 * calls the listener at once with BUTTON_POSITIVE if the device is already connected. While shown,
 * the dialog watches connectivity broadcasts and the host activity's lifecycle. When a connection
 * appears while the activity is resumed, it dismisses itself and fires the positive click.
 * Otherwise the user's own button choice decides.
 */
package cn.m4399.ad.control.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.m4399.support.LayoutInflators;
import cn.m4399.support.Logger;
import cn.m4399.support.NetworkUtils;
import cn.m4399.support.ResourceHelper;

public class NetworkConfirmDialog extends Dialog {

    final Activity mActivity;
    final DialogInterface.OnClickListener mListener;
    /**
     * Three string resource ids in order: title, confirm text, cancel text. onCreate indexes all
     * three, so a shorter array fails there.
     */
    private final int[] mText;
    /**
     * Starts true. confirmOnConnected reads it so that no automatic confirm happens while it is
     * false.
     */
    boolean activityResumed = true;
    ActivityLifecycles.ActivityListener activityListener;
    NetworkReceiver networkReceiver;

    private NetworkConfirmDialog(@NonNull Activity activity, int[] text,
                                 DialogInterface.OnClickListener listener) {
        super(activity, ResourceHelper.getStyleId("m4399ad.Dialog.Alert"));
        // Not cancelable, so back or an outside touch cannot close it. Only the buttons, or a
        // reconnect, can.
        setCancelable(false);
        mActivity = activity;
        mListener = listener;
        mText = text;
    }

    final class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any connectivity change triggers the check; confirmOnConnected itself decides
            // whether to act.
            Logger.v("+++++: network type: %s, activity onResumed: %s, dialog showing: %s",
                    NetworkUtils.getNetworkType(), activityResumed, isShowing());

            confirmOnConnected();
        }
    }

    private void registerNetworkReceiver() {
        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the application context rather than the activity, and kept in a field.
        mActivity.getApplicationContext().registerReceiver(networkReceiver, filter);
    }

    private void registerActivityListener() {
        activityListener = new ActivityCallback(this);
        ActivityLifecycles.register(mActivity, activityListener);
    }

    /**
     * Acts only when all three hold. It dismisses first, then passes this dialog with
     * BUTTON_POSITIVE, as a confirm tap would.
     */
    final void confirmOnConnected() {
        if (isShowing() && activityResumed && NetworkUtils.isConnected()) {
            dismiss();
            mListener.onClick(this, Dialog.BUTTON_POSITIVE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View content =
                LayoutInflators.getInflator().inflate(ResourceHelper.getLayoutId("m4399ad_dialog_network_confirm"),
                        null);

        ((TextView) content.findViewById(ResourceHelper.getId("m4399ad_id_alert_title")))
                .setText(mText[0]);

        TextView sure = (TextView) content.findViewById(ResourceHelper.getId("m4399ad_id_alert_sure"));
        sure.setText(mText[1]);
        sure.setOnClickListener(new ConfirmClickListener(this));

        TextView giveUp = (TextView) content.findViewById(ResourceHelper.getId("m4399ad_id_alert_cancel"));
        giveUp.setText(mText[2]);
        giveUp.setOnClickListener(new CancelClickListener(this));

        // The width comes from a dimen resource, and the height wraps the content.
        int dialogWidth =
                ResourceHelper.getResources()
                        .getDimensionPixelOffset(ResourceHelper.getDimenId("m4399ad_video_dialog_width"));

        setContentView(content, new FrameLayout.LayoutParams(
                dialogWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void show() {
        // super.show runs before registering so that isShowing is already true when the receiver's
        // first callback checks it.
        super.show();

        registerActivityListener();
        registerNetworkReceiver();

        setOnDismissListener(new DismissListener(this));
    }

    /**
     * When already connected, the listener gets a null dialog, so listeners must cope with null.
     */
    public static void showOrConfirm(Activity activity, int[] text,
                                     DialogInterface.OnClickListener listener) {
        if (NetworkUtils.isConnected()) {
            listener.onClick(null, Dialog.BUTTON_POSITIVE);
        } else {
            new NetworkConfirmDialog(activity, text, listener).show();
        }
    }
}
