/*
 * Reuses VideoManager's state tracking unchanged, registering itself with the callback through the
 * parent constructor.
 */
package com.evlerio.airkan.phone.api;

/**
 * The state of music a client plays on the TV; the TV's player may ask it for the next or
 * previous item.
 */
public class MusicManager extends VideoManager {
    public MusicManager(VideoServiceCallback callback) {
        super(callback);
    }
}
