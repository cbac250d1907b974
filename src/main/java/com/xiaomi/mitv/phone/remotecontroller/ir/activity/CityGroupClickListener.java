/*
 * Forwards the tap to the activity to open the city picker.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;

/** The place row: choose the place by hand. */
final class CityGroupClickListener implements View.OnClickListener {
    private final LineupSelectActivity activity;

    CityGroupClickListener(LineupSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openCityPicker();
    }
}
