/*
 * Handles a click on the game pad's A button by sending one of two key codes to the activity's
 * remote controller. The choice reads switchUp at click time, so a later toggle takes effect
 * without setting a new listener.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

final class AKeyClickListener implements View.OnClickListener {
    final GamePadMilinkActivity activity;

    AKeyClickListener(GamePadMilinkActivity gamepadmilinkactivity) {
        activity = gamepadmilinkactivity;
    }

    @Override
    public final void onClick(View view) {
        int i;
        // The code follows the same switchUp state that shows the A or back label. Nothing is sent
        // without remoteController.
        if (activity.switchUp) {
            i = 96;
        } else {
            i = 4;
        }
        if (activity.remoteController != null)
            activity.remoteController.sendKey(i);
    }
}
