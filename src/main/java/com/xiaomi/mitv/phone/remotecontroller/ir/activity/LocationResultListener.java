/*
 * Receives a location lookup and passes only the success flag, province and city on to
 * LineupSelectActivity; the coordinates, location text and address list are dropped, and null goes
 * in the last argument.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import com.xiaomi.mitv.phone.remotecontroller.common.ConfigLoader;

import java.util.List;

/** Hands the phone's place to the carrier screen. */
final class LocationResultListener implements ConfigLoader.LocationCallback {
    private final LineupSelectActivity activity;

    LocationResultListener(LineupSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationResult(Boolean ok, double latitude, double longitude, String location, String province,
            String city, List<String> addresses) {
        // A lookup can finish after the screen has begun closing, so results are ignored once the
        // activity is finishing.
        if (!activity.isFinishing()) {
            LineupSelectActivity.onLocationResult(activity, ok, province, city, null);
        }
    }
}
