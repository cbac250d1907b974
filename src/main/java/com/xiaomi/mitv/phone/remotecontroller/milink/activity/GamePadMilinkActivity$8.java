package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

final class GamePadMilinkActivity$8 implements View.OnClickListener {
    final GamePadMilinkActivity activity;

    GamePadMilinkActivity$8(GamePadMilinkActivity gamepadmilinkactivity) {
        activity = gamepadmilinkactivity;
    }

    @Override
    public final void onClick(View view) {
        int i;
        // Follows switchUp just as the select or menu label does. The click is dropped when
        // remoteController is null.
        if (activity.switchUp) {
            i = 109;
        } else {
            i = 82;
        }
        if (activity.remoteController != null)
            activity.remoteController.sendKey(i);
    }
}
