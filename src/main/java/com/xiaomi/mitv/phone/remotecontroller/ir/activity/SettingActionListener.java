/*
 * Click listener for the settings action that sends the user to LineupSelectActivity's city
 * picker.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;

/** The settings action: choose the place by hand. */
final class SettingActionListener implements View.OnClickListener {
    private final LineupSelectActivity activity;

    SettingActionListener(LineupSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openCityPicker();
    }
}
