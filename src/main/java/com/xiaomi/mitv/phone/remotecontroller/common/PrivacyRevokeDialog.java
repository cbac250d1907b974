package com.xiaomi.mitv.phone.remotecontroller.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import valdezo.valdezo.R;

/**
 * Asks whether to withdraw the consent; the listener hears true for withdraw, false for cancel
 * or back. The caller does the withdrawing.
 */
public class PrivacyRevokeDialog {
    private final Dialog dialog;
    public ConfirmDialog.ResultListener onResultListener;
    private boolean answered;

    public PrivacyRevokeDialog(Activity activity) {
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        View view = View.inflate(activity, R.layout.popup_common, null);
        ((TextView) view.findViewById(R.id.main_title)).setText(R.string.core1_revoke_title);
        ((TextView) view.findViewById(R.id.sub_title)).setText(R.string.core1_revoke_text);
        ((TextView) view.findViewById(R.id.btn_left)).setText(R.string.core1_cancel);
        ((TextView) view.findViewById(R.id.btn_right)).setText(R.string.core1_revoke);
        view.findViewById(R.id.btn_left).setOnClickListener(v -> answer(false));
        view.findViewById(R.id.btn_right).setOnClickListener(v -> answer(true));
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setOnCancelListener(d -> answer(false));
    }

    public void show() {
        dialog.show();
    }

    private void answer(boolean confirmed) {
        if (answered) {
            return;
        }
        answered = true;
        dialog.dismiss();
        if (onResultListener != null) {
            onResultListener.onPrivacyResult(confirmed);
        }
    }
}
