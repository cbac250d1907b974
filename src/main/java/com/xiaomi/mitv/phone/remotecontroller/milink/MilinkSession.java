/*
 * Adapts RCManager's listener callbacks to a screen's StateCallback. The client is taken from the
 * activity when the session is made, and the screen sets stateCallback afterwards.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink;

import com.evlerio.phone.remotecontroller.api.RCManager;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MilinkActivity;

/**
 * A screen's remote-control session with the connected TV: passes the session's connection
 * changes to the screen's {@link StateCallback}.
 */
public class MilinkSession implements RCManager.Listener {

    public interface StateCallback {
        void onStateChanged(boolean connected);
    }

    public final RCManager client;
    public StateCallback stateCallback;
    /** A legacy (pre-milink) TV reports no session state. */
    private final boolean legacy;

    public MilinkSession(MilinkActivity activity, boolean legacy) {
        this.client = activity.getControlClient();
        this.legacy = legacy;
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // Changes are dropped for legacy TVs and while no callback is set; nothing is kept for a
        // callback set later.
        if (!legacy && stateCallback != null) {
            stateCallback.onStateChanged(connected);
        }
    }
}
