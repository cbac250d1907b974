package com.xiaomi.mitv.phone.assistant.activity;

import android.widget.PopupWindow;

final class ScreenShotShowActivity$6 implements PopupWindow.OnDismissListener {
    final ScreenShotShowActivity activity;

    ScreenShotShowActivity$6(ScreenShotShowActivity screenShotShowActivity) {
        this.activity = screenShotShowActivity;
    }

    @Override
    public final void onDismiss() {
        // Runs access$6000 on the activity whenever the watched popup is dismissed.
        ScreenShotShowActivity.access$6000(this.activity);
    }
}
