/*
 * Carries the recognized query text, set once at construction and read back through getQuery; null
 * is stored as given.
 */
package com.miui.voiceassist.mvs.common;

/**
 * What the voice assistant heard: the query text.
 */
public class MvsSpeechResult {
    private final String query;

    public MvsSpeechResult(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
