/*
 * Tracks one playback as a small state machine. The registered callback drives it through the on-
 * and set- methods, moving from idle to initialized, prepared, playing, paused, stopped, completed
 * or error. Fields are volatile so the UI can read them while another thread writes.
 */
package com.evlerio.airkan.phone.api;

import com.evlerio.airkan.common.AirkanException;

/**
 * The state of the video a client plays on the TV, kept from the events its
 * {@link VideoServiceCallback} receives.
 */
public class VideoManager {
    public enum PlaybackState {
        STATE_IDLE, STATE_DATA, STATE_INITIALIZED, STATE_PREPARED, STATE_PLAYING, STATE_PAUSED, STATE_STOPPED,
        STATE_COMPLETED, STATE_ERROR
    }

    /** What the TV reported of the video. */
    public static class PlayInfo {
        public volatile int position;
        public volatile int duration;
        public volatile int resolution;
        public volatile int volume;
    }

    public volatile PlaybackState state = PlaybackState.STATE_IDLE;
    public volatile boolean seeking;
    public volatile boolean prepared;
    public volatile String error;
    public final PlayInfo playInfo = new PlayInfo();

    /** Takes the callback's events from now on. */
    public VideoManager(VideoServiceCallback callback) {
        // Takes over the callback's manager field, so a later manager built on the same callback
        // replaces this one.
        callback.manager = this;
    }

    public void onSessionStart() {
        state = PlaybackState.STATE_INITIALIZED;
    }

    public void setPrepared(boolean prepared, int position) {
        this.prepared = prepared;
        playInfo.position = position;
    }

    public void onPrepared() throws AirkanException {
        // Throws unless setPrepared(true, ...) was called before; setPrepared itself does not
        // change state.
        if (!prepared) {
            throw new AirkanException("not prepared");
        }
        state = PlaybackState.STATE_PREPARED;
    }

    public void onPlaySuccess() {
        state = PlaybackState.STATE_PLAYING;
    }

    public void onError(String message) {
        error = message;
        state = PlaybackState.STATE_ERROR;
    }

    public void onPlaybackFinished() {
        state = PlaybackState.STATE_COMPLETED;
    }

    public void onStopRequest() throws AirkanException {
        // Refuses only the idle state; from any other state, even error or completed, the manager
        // moves to stopped.
        if (state == PlaybackState.STATE_IDLE) {
            throw new AirkanException("nothing to stop");
        }
        state = PlaybackState.STATE_STOPPED;
    }

    public void setDuration(int duration) {
        playInfo.duration = duration;
    }

    public void setPlayState(boolean playing, boolean pausing) {
        // Pausing wins over playing: (true, true) gives PAUSED, (true, false) gives PLAYING, and
        // (false, false) keeps the current state.
        state = pausing ? PlaybackState.STATE_PAUSED : playing ? PlaybackState.STATE_PLAYING : state;
    }

    public void setResolution(int resolution) {
        playInfo.resolution = resolution;
    }

    public void setVolume(int volume) {
        playInfo.volume = volume;
    }
}
