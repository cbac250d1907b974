/*
 * Plain holder of a protocol version and its description, plus a session id and state that stay 0
 * until set.
 */
package com.evlerio.airkan.common;

/**
 * A protocol version with its description; as a client's state, also the session it holds.
 */
public class ClientState {
    public int version;
    public String description;
    public int sessionId;
    /** 2 while a session works. */
    public int state;

    public ClientState() {
    }

    public ClientState(int version, String description) {
        this.version = version;
        this.description = description;
    }
}
