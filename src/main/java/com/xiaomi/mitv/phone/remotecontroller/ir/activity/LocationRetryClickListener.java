/*
 * Click listener for the failure row's button that hands the activity to
 * LineupSelectActivity.openLocationSettings.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;

/** The button of the failure row: the system's location settings. */
final class LocationRetryClickListener implements View.OnClickListener {
    private final LineupSelectActivity activity;

    LocationRetryClickListener(LineupSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LineupSelectActivity.openLocationSettings(activity);
    }
}
