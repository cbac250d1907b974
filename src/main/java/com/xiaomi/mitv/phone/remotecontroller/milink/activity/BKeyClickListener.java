/*
 * Handles a click on the game pad's B button by sending one of two key codes to the activity's
 * remote controller. switchUp is read at click time, so a toggle applies to the next click.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

final class BKeyClickListener implements View.OnClickListener
{

    BKeyClickListener(GamePadMilinkActivity gamepadmilinkactivity)
    {
        this.activity = gamepadmilinkactivity;
    }

    @Override
    public final void onClick(View view)
    {
        int i;
        // Follows the switchUp state that shows the B or OK label. Without remoteController the
        // click does nothing.
        if(activity.switchUp)
            i = 97;
        else
            i = 66;
        if(activity.remoteController != null)
            activity.remoteController.sendKey(i);
    }

    final GamePadMilinkActivity activity;
}
