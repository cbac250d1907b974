/*
 * Forwards the dialog's answer, agreed or not, to the activity, which decides whether to start. A
 * refusal is passed on too, not dropped here.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import com.xiaomi.mitv.phone.remotecontroller.common.ConfirmDialog;

/** Starts the vendor's brand match once the user agreed. */
final class BrandDialogListener implements ConfirmDialog.ResultListener {
    private final AddDeviceActivityV52 activity;

    BrandDialogListener(AddDeviceActivityV52 activity) {
        this.activity = activity;
    }

    @Override
    public void onPrivacyResult(boolean agree) {
        activity.startBrandMatchIfAgreed(agree);
    }
}
