/*
 * A checked exception that carries only a message saying why a TV-link request failed.
 */
package com.evlerio.airkan.common;

/**
 * A TV-link request that could not be made (no service, no connection, ...).
 */
public class AirkanException extends Exception {
    public AirkanException(String message) {
        super(message);
    }
}
