/*
 * Negative button of NetworkConfirmDialog: it dismisses the dialog, then reports BUTTON_NEGATIVE
 * to the dialog's mListener, passing the dialog itself.
 */
package cn.m4399.ad.control.ui;

import android.app.Dialog;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
    private final NetworkConfirmDialog mDialog;

    CancelClickListener(NetworkConfirmDialog dialog) {
        mDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        mDialog.dismiss();
        mDialog.mListener.onClick(mDialog, Dialog.BUTTON_NEGATIVE);
    }
}
