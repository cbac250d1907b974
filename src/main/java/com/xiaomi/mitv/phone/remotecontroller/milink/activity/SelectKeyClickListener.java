/*
 * Handles a click on the game pad's select button by sending one of two key codes to the
 * activity's remote controller. switchUp is read at click time, so a toggle applies to the next
 * click.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

final class SelectKeyClickListener implements View.OnClickListener {
    final GamePadMilinkActivity activity;

    SelectKeyClickListener(GamePadMilinkActivity gamepadmilinkactivity) {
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
