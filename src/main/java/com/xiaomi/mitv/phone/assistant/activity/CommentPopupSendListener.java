/*
 * Sends the text in the comment popup as a comment on one screenshot, first making sure an account
 * exists. onClick sends at once when an account is present. Otherwise it starts the add-account
 * flow through CommentAccountCallback, which calls submitComment after success. submitComment
 * checks the length, posts through ScreenShotShowRequests and closes the popup, and
 * CommentPostCallback then reports the outcome and reloads.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.evlerio.account.AccountUtil;
import com.xiaomi.mitv.phone.assistant.request.ScreenShotShowRequests;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

/**
 * Send button for a comment on screenshotId.
 */
final class CommentPopupSendListener implements View.OnClickListener {
    final ScreenShotShowActivity activity;
    final String screenshotId;

    CommentPopupSendListener(ScreenShotShowActivity screenShotShowActivity, String str) {
        this.activity = screenShotShowActivity;
        this.screenshotId = str;
    }

    final void submitComment() {
        Context appContext = this.activity.getBaseContext();
        // This reads whichever popup the activity holds right now; showCommentPopup sets that
        // field before it creates this listener.
        String comment = this.activity.commentPopup.getCommentText();
        // Only comments of 1 to 500 characters are posted. Null or empty text is rejected with a
        // toast.
        if (comment == null || comment.isEmpty()) {
            Toast.makeText(appContext, "评论不能为空！", Toast.LENGTH_SHORT).show();
        } else if (comment.length() > 500) {
            Toast.makeText(appContext, "评论不能大于200个字符！", Toast.LENGTH_SHORT).show();
        } else {
            // The outcome is handled by CommentPostCallback. The popup is closed right after the
            // request starts, before any reply arrives. The account is read again, as it may have
            // been added since the page opened.
            this.activity.account = AccountUtil.getAccount(appContext);
            // The request is built on the host activity and carries the comment text, the
            // screenshot id and the account name.
            ScreenShotShowRequests.postComment(this.activity.hostActivity, comment, this.screenshotId, this.activity.account.name).execute(new CommentPostCallback(this, appContext));
            if (this.activity.commentPopup != null) {
                this.activity.commentPopup.dismiss();
                ScreenShotShowActivity.hideKeyboard(this.activity);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        LogUtil.trace();
        // With an account already present, the comment is sent directly.
        if (AccountUtil.getAccount(this.activity.getBaseContext()) != null) {
            LogUtil.trace();
            submitComment();
        } else {
            LogUtil.trace();
            // With no current login, or a login where isMiAccount() is true, the add-account flow
            // starts and submits on success. Any other login type only gets a toast.
            if (AccountUtil.getCurrentLogin() == null || AccountUtil.getCurrentLogin().isMiAccount()) {
                // The flow is started from hostActivity, the screen activity itself, and
                // CommentAccountCallback finishes the send.
                AccountUtil.addAccount(this.activity.hostActivity, new CommentAccountCallback(this));
            } else {
                Toast.makeText(this.activity.getApplicationContext(), "只有用小米账号登录后才可以发评论", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
