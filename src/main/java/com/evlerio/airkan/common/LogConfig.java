/*
 * Holds one process-wide log level, volatile so that a level set on one thread is seen by readers
 * on every other.
 */
package com.evlerio.airkan.common;

/**
 * The log level the TV-link services were started with (android.util.Log levels, 3 = debug).
 */
public final class LogConfig {
    public static volatile int level = 3;

    private LogConfig() {
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }
}
