/*
 * Turns orientation-sensor angles into a portrait flag between start, which enables the listener,
 * and stop, which disables it; setPortrait seeds the flag before any reading arrives.
 */
package com.evlerio.phone.remotecontroller;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Follows how the phone is held while a TV (the target) is projected: portrait or landscape,
 * starting from the orientation given at creation.
 */
public class OrientationHelper extends OrientationEventListener {
    private boolean portrait;
    private String target;

    public OrientationHelper(Context context) {
        super(context);
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void start() {
        enable();
    }

    public void stop() {
        disable();
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees != ORIENTATION_UNKNOWN && target != null) {
            // Portrait covers the bands around 0 and 180 degrees: 30 or 200 give portrait, while
            // 90 or 270 give landscape.
            portrait = degrees < 45 || degrees >= 315 || (degrees >= 135 && degrees < 225);
        }
    }
}
