package cn.m4399.ad.control.ui;

/**
 * Keeps the dialog's view of its activity's state; on resume it confirms if the network is back.
 */
class ActivityCallback implements ActivityLifecycles.ActivityListener {
    private final NetworkConfirmDialog mDialog;

    ActivityCallback(NetworkConfirmDialog dialog) {
        mDialog = dialog;
    }

    @Override
    public void onResumed() {
        mDialog.activityResumed = true;
        mDialog.confirmOnConnected();
    }

    @Override
    public void onPaused() {
        mDialog.activityResumed = false;
    }
}
