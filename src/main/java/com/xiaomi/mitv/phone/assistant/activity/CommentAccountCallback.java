/*
 * Receives the outcome of the add-account request made by CommentPopupSendListener. It either
 * sends the pending comment through its owner or shows LoginFailedToast. The toast is posted with
 * runOnUiThread so that it is shown from the UI thread.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

/**
 * Result of the add-account flow started from the comment button.
 */
final class CommentAccountCallback implements AccountManagerCallback<Bundle> {
    final CommentPopupSendListener owner;

    CommentAccountCallback(CommentPopupSendListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run(AccountManagerFuture<Bundle> future) {
        // getResult throws when the flow was cancelled or failed; any such exception is only
        // printed, and no toast is shown.
        try {
            // When the account was added, the comment is submitted at once, with no second tap
            // needed. Otherwise LoginFailedToast runs on the UI thread.
            if (future.getResult().getBoolean("booleanResult")) {
                LogUtil.log("ScreenShotShowActivity", "Add account finished!");
                this.owner.submitComment();
                return;
            }
            LogUtil.log("ScreenShotShowActivity", "Add account failed or not finished!");
            this.owner.activity.runOnUiThread(new LoginFailedToast(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
