/*
 * Holds process-wide static state that ClientThread shares across threads: connect writes handle,
 * playVideo sets mediaType, and the cookie checks read the handle through getHandle.
 */
package com.evlerio.airkan.phone;

/**
 * The media session a client holds on the TV: its handle (the cookie connect returned; 0 when no
 * client holds one, so every cookie passes) and the kind of media it shows (0 video, 1 photos).
 */
public final class PlaySession {
    static volatile int handle = 0;
    /**
     * -1 means no media kind is chosen yet; clear restores this value along with handle 0.
     */
    static volatile int mediaType = -1;

    private PlaySession() {
    }

    public static int getHandle() {
        return handle;
    }

    public static void setMediaType(int type) {
        mediaType = type;
    }

    public static void clear() {
        handle = 0;
        mediaType = -1;
    }
}
