/*
 * Reuses ConfirmDialog's popup, answer-once flag and two listener fields with other wording,
 * cancel on the left and withdraw on the right, and empties the agree step so a true answer
 * reaches only the listeners.
 */
package com.xiaomi.mitv.phone.remotecontroller.common;

import android.app.Activity;

import valdezo.valdezo.R;

/**
 * Asks whether to withdraw the consent; the listener hears true for withdraw, false for cancel
 * or back. The caller does the withdrawing.
 */
public class PrivacyRevokeDialog extends ConfirmDialog {

    public PrivacyRevokeDialog(Activity activity) {
        super(activity, R.string.core1_revoke_title, R.string.core1_revoke_text, R.string.core1_cancel,
                R.string.core1_revoke);
    }

    /** Withdrawing stores nothing here: the caller does it. */
    @Override
    protected void onAgreed() {
    }
}
