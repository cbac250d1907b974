/*
 * Wraps android.util.Log. Debug output goes through d, which a single volatile flag can silence,
 * while info and error output always pass. The no-argument calls find the method to name by taking
 * a stack trace and reading a fixed depth, so that depth depends on how they are reached.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.util.Log;

/**
 * Logging helper shared by the whole app. trace(), log() and debug() without arguments log the
 * calling method.
 */
public final class LogUtil {
    private static final String TAG = "RC";
    /**
     * Starts true, so debug logging is on from the start; init can keep it on or switch it on, but
     * never off.
     */
    private static volatile boolean debugEnabled = true;

    private LogUtil() {
    }

    public static void init() {
        debugEnabled = Log.isLoggable(TAG, Log.DEBUG) || debugEnabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void d(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }

    public static void trace() {
        d(TAG, caller());
    }

    public static void debug() {
        trace();
    }

    public static void log() {
        log(TAG, caller());
    }

    public static void logClick() {
        log(TAG, "click " + caller());
    }

    /** Log writes straight through, so there is nothing buffered to flush. */
    public static void flush() {
    }

    private static String caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // Index 2 skips caller() itself and the LogUtil method that called it; a stack with fewer
        // frames falls back to its last one.
        StackTraceElement e = stack.length > 2 ? stack[2] : stack[stack.length - 1];
        return e.getClassName() + "." + e.getMethodName() + ":" + e.getLineNumber();
    }
}
