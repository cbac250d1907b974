/*
 * Holds the activity and, on a ready signal, runs its load-failure retry, which reloads the types.
 * Not-ready signals, and any signal after the activity starts finishing, are ignored.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import com.xiaomi.mitv.phone.remotecontroller.peel.RemoteControlHelper;

/** Loads the device types again once the vendor plugin is ready, since it may add types. */
final class AddDeviceRemoteStateListener implements RemoteControlHelper.RemoteStateListener {
    private final AddDeviceActivityV52 activity;

    AddDeviceRemoteStateListener(AddDeviceActivityV52 activity) {
        this.activity = activity;
    }

    @Override
    public void onRemoteStateChanged(boolean ready) {
        if (ready && !activity.isFinishing()) {
            activity.onLoadFailClick();
        }
    }
}
