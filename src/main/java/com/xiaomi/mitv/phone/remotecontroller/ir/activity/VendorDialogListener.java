/*
 * Confirm-dialog listener that passes the user's answer to AddDeviceActivityV52, which decides
 * whether to start the carrier match.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import com.xiaomi.mitv.phone.remotecontroller.common.ConfirmDialog;

/** Starts the vendor's carrier match once the user agreed. */
final class VendorDialogListener implements ConfirmDialog.ResultListener {
    private final AddDeviceActivityV52 activity;

    VendorDialogListener(AddDeviceActivityV52 activity) {
        this.activity = activity;
    }

    @Override
    public void onPrivacyResult(boolean agree) {
        // Both answers are forwarded; acting only on agreement is left to the activity.
        activity.startLineupMatchIfAgreed(agree);
    }
}
