package com.xiaomi.mitv.phone.remotecontroller.analytics;

/** Holds the panel event under the name the Bluetooth remote uses. */
public final class StatEvents {
    private StatEvents() {
    }

    public static class PanelEvent extends com.xiaomi.mitv.phone.remotecontroller.stats.events.PanelEvent {
        public PanelEvent(String name) {
            super(name);
        }
    }
}
