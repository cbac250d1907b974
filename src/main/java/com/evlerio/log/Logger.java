/*
 * Static wrappers over android.util.Log: the level methods pass a caller's tag and message
 * straight through, the one-letter names forward to them, and the no-argument forms log a stack
 * frame through trace() under the fixed tag.
 */
package com.evlerio.log;

import android.util.Log;

/**
 * Logging of the TV-link services. trace() logs the calling method.
 */
public final class Logger {
    private static final String TAG = "Airkan";

    private Logger() {
    }

    public static void trace() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // Index 0 is trace() itself and index 1 the frame that called it; a one-element stack
        // falls back to index 0 instead of going out of bounds.
        StackTraceElement e = stack[stack.length > 1 ? 1 : 0];
        Log.d(TAG, e.getClassName() + "." + e.getMethodName() + ":" + e.getLineNumber());
    }

    public static void debug() {
        trace();
    }

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void verbose() {
        trace();
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }
}
