/*
 * Forwards the consent dialog's agree answer to the consent screen unchanged.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import com.xiaomi.mitv.phone.remotecontroller.common.ConfirmDialog;

/**
 * Passes the consent dialog's answer to the consent screen.
 */
class PrivacyDialogListener implements ConfirmDialog.ResultListener {
    /**
     * Held strongly, so the screen stays reachable for as long as the dialog keeps this listener.
     */
    private final PrivacyActivity activity;

    PrivacyDialogListener(PrivacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrivacyResult(boolean agree) {
        activity.onPrivacyResult(agree);
    }
}
