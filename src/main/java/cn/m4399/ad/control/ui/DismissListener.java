/*
 * Undoes two registrations on dismissal: the dialog's networkReceiver from the application context
 * and its activityListener from ActivityLifecycles.
 */
package cn.m4399.ad.control.ui;

import android.content.DialogInterface;

/**
 * Unregisters what the dialog registered when it showed.
 */
class DismissListener implements DialogInterface.OnDismissListener {
    private final NetworkConfirmDialog mDialog;

    DismissListener(NetworkConfirmDialog dialog) {
        mDialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The receiver must be registered on the application context, since unregisterReceiver
        // throws IllegalArgumentException for a receiver it does not hold.
        mDialog.mActivity.getApplicationContext().unregisterReceiver(mDialog.networkReceiver);
        ActivityLifecycles.unregister(mDialog.mActivity, mDialog.activityListener);
    }
}
