/*
 * Hides the keyboard whenever the comment popup goes away by any route, not only through the close
 * and send buttons.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.widget.PopupWindow;

final class CommentPopupDismissListener implements PopupWindow.OnDismissListener {
    final ScreenShotShowActivity activity;

    CommentPopupDismissListener(ScreenShotShowActivity screenShotShowActivity) {
        this.activity = screenShotShowActivity;
    }

    @Override
    public final void onDismiss() {
        // Runs hideKeyboard on the activity whenever the watched popup is dismissed.
        ScreenShotShowActivity.hideKeyboard(this.activity);
    }
}
