/*
 * Click listener that asks the hosting LineupSelectActivity to request the location permission, so
 * a tap starts locating the phone again.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;

/** Locates the phone again. */
final class LocalLocationClickListener implements View.OnClickListener {
    private final LineupSelectActivity activity;

    LocalLocationClickListener(LineupSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.requestLocationPermission();
    }
}
