package com.xiaomi.mitv.phone.remotecontroller.epg;

/**
 * Books programmes: an alarm tells the user when a booked programme starts.
 */
public class EpgBookingManager {
    private static EpgBookingManager instance;

    public static synchronized EpgBookingManager getInstance() {
        if (instance == null) {
            instance = new EpgBookingManager();
        }
        return instance;
    }
}
