/*
 * Handles a click on the game pad's start button by sending one of two key codes to the activity's
 * remote controller. switchUp is read at click time, so a toggle applies to the next click.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

final class StartKeyClickListener implements View.OnClickListener
{

    StartKeyClickListener(GamePadMilinkActivity gamepadmilinkactivity)
    {
        this.activity = gamepadmilinkactivity;
    }

    @Override
    public final void onClick(View view)
    {
        int i;
        // Follows switchUp just as the start or home label does. The click is dropped when
        // remoteController is null.
        if(activity.switchUp)
            i = 108;
        else
            i = 3;
        if(activity.remoteController != null)
            activity.remoteController.sendKey(i);
    }

    final GamePadMilinkActivity activity;
}
