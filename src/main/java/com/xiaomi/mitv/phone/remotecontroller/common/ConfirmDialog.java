/*
 * Builds a full-screen translucent popup from popup_common and routes both buttons and cancel into
 * one answer path. On the first answer it dismisses the popup. When the answer is yes it then runs
 * the agree step. After that it calls both listener fields. Because the answered flag keeps each
 * instance to one answer, set the listeners before showing and show each instance once.
 */
package com.xiaomi.mitv.phone.remotecontroller.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.AppStateHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;

import valdezo.valdezo.R;

/**
 * The consent dialog: agree stores the consent (state 1), tells the app and sends the local
 * broadcast "notify_privacy_changed"; refuse or back leaves it undecided. The listener hears the
 * answer either way.
 */
public class ConfirmDialog {

    /** Hears the user's answer. */
    public interface ResultListener {
        void onPrivacyResult(boolean agree);
    }

    /**
     * Used as the context both for storing the consent and for sending the local broadcast.
     */
    private final Activity activity;
    private final Dialog dialog;
    /**
     * This field and listener are both called, in this order, with the same answer, and either may
     * be null.
     */
    public ResultListener onResultListener;
    public ResultListener listener;
    /**
     * Set on the first answer, so a second tap or a cancel after a tap is ignored and onAgreed and
     * the listeners run only once.
     */
    private boolean answered;

    public ConfirmDialog(Activity activity) {
        this(activity, R.string.core1_privacy_title, R.string.core1_privacy_text, R.string.core1_refuse,
                R.string.core1_agree);
    }

    /** The same popup with other words: the right button answers true, the left one, cancel or back false. */
    protected ConfirmDialog(Activity activity, int title, int text, int left, int right) {
        this.activity = activity;
        // Full-screen translucent theme with no title bar, which the view below fills completely.
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        View view = View.inflate(activity, R.layout.popup_common, null);
        ((TextView) view.findViewById(R.id.main_title)).setText(title);
        ((TextView) view.findViewById(R.id.sub_title)).setText(text);
        ((TextView) view.findViewById(R.id.btn_left)).setText(left);
        ((TextView) view.findViewById(R.id.btn_right)).setText(right);
        view.findViewById(R.id.btn_left).setOnClickListener(v -> answer(false));
        view.findViewById(R.id.btn_right).setOnClickListener(v -> answer(true));
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Cancel covers back and any other cancel of the dialog, so every way out except the right
        // button reports false.
        dialog.setOnCancelListener(d -> answer(false));
    }

    public void show() {
        dialog.show();
    }

    private void answer(boolean agree) {
        if (answered) {
            return;
        }
        answered = true;
        // Dismissing does not call the cancel listener, so it cannot report a second false after a
        // button answer.
        dialog.dismiss();
        if (agree) {
            // Runs before the listeners, so a listener that hears true already finds the consent
            // stored.
            onAgreed();
        }
        if (onResultListener != null) {
            onResultListener.onPrivacyResult(agree);
        }
        if (listener != null) {
            listener.onPrivacyResult(agree);
        }
    }

    /** Agreeing stores the consent, tells the app and sends the local broadcast. */
    protected void onAgreed() {
        ConnectionUtil.setPrivacyState(activity, 1);
        AppStateHelper.onPrivacyAgreed();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("notify_privacy_changed"));
    }
}
