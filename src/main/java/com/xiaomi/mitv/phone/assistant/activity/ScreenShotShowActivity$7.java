package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

final class ScreenShotShowActivity$7 implements View.OnClickListener {
    final ScreenShotShowActivity activity;

    ScreenShotShowActivity$7(ScreenShotShowActivity screenShotShowActivity) {
        this.activity = screenShotShowActivity;
    }

    @Override
    public final void onClick(View v) {
        LogUtil.trace();
        if (this.activity.commentPopup != null) {
            this.activity.commentPopup.dismiss();
            ScreenShotShowActivity.access$6000(this.activity);
        }
    }
}
