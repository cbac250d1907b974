/*
 * Immutable: the listening flag is set once at construction, so a changed state needs a new
 * object.
 */
package com.miui.voiceassist.mvs.common;

/**
 * The voice assistant's state: whether it is listening.
 */
public class MvsAiState {
    private final boolean listening;

    public MvsAiState(boolean listening) {
        this.listening = listening;
    }

    public boolean isListening() {
        return listening;
    }
}
