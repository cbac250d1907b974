/*
 * Closes the comment popup from its close button and hides the keyboard.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

final class CommentPopupCloseListener implements View.OnClickListener {
    final ScreenShotShowActivity activity;

    CommentPopupCloseListener(ScreenShotShowActivity screenShotShowActivity) {
        this.activity = screenShotShowActivity;
    }

    @Override
    public final void onClick(View v) {
        LogUtil.trace();
        // Nothing happens before the first popup has been opened, since the field is still null
        // then. Dismissing also runs CommentPopupDismissListener, which hides the keyboard as
        // well.
        if (this.activity.commentPopup != null) {
            this.activity.commentPopup.dismiss();
            ScreenShotShowActivity.hideKeyboard(this.activity);
        }
    }
}
