/*
 * Exposes a volatile session handle, written within the package and readable from any thread.
 */
package com.evlerio.phone.remotecontroller;

/**
 * The session of the current TV connection; 0 while none is open.
 */
public final class SessionHandle {
    static volatile int handle;

    private SessionHandle() {
    }

    public static int getHandle() {
        return handle;
    }
}
