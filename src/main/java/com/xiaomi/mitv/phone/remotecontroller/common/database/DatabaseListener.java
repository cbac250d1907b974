/*
 * Both callbacks default to doing nothing, so an implementer overrides only the one it needs.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database;

/**
 * Hears that a remote's stored data is there (onLoaded) or could not be had (onLoadFailed).
 */
public interface DatabaseListener {
    default void onLoaded() {
    }

    default void onLoadFailed() {
    }
}
