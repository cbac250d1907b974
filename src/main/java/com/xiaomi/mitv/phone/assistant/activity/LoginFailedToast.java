/*
 * Shows the login-failed toast on the comment screen, reaching that activity through
 * CommentAccountCallback and then its CommentPopupSendListener.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.widget.Toast;

import valdezo.valdezo.R;

/**
 * The sign-in for a comment did not finish: says so.
 */
final class LoginFailedToast implements Runnable {
    final CommentAccountCallback owner;

    LoginFailedToast(CommentAccountCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Toast.makeText(owner.owner.activity, R.string.login_failed, Toast.LENGTH_SHORT).show();
    }
}
