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
        StackTraceElement e = stack[stack.length > 1 ? 1 : 0];
        Log.d(TAG, e.getClassName() + "." + e.getMethodName() + ":" + e.getLineNumber());
    }

    public static void debug() {
        trace();
    }

    public static void debug(String tag, String msg) {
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
}
