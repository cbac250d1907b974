/*
 * Holds the query text fixed at construction and hands it back unchanged through getQuery, so a
 * null query stays null.
 */
package com.miui.voiceassist.mvs.common;

/**
 * A request the app sends to the voice assistant: the query to run.
 */
public class MvsRequest {
    private final String query;

    public MvsRequest(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
