/*
 * Keeps three volatile flags that any thread can read, and turns screen events into flag changes
 * and log calls. init sets up logging at most once. onPrivacyAgreed goes through init, so agreeing
 * also initialises. Going to the background, shutting down and destroying an activity all flush
 * the log.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import android.content.Context;

import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

/**
 * The app's process-wide state: whether it has been initialised, whether it is in the
 * foreground, and the start-up, consent and shutdown events the screens report.
 */
public final class AppStateHelper {
    private static final String TAG = "AppStateHelper";

    /**
     * volatile, so a write on one thread is seen by readers on other threads without locking.
     */
    private static volatile boolean initialized;
    private static volatile boolean foreground;
    private static volatile boolean started;

    private AppStateHelper() {
    }

    public static synchronized void init() {
        // Checked inside a synchronized method, so of several concurrent callers only the first
        // runs LogUtil.init; later calls do nothing.
        if (!initialized) {
            initialized = true;
            LogUtil.init();
            LogUtil.d(TAG, "init");
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isForeground() {
        return foreground;
    }

    public static boolean isStarted() {
        return started;
    }

    public static void onForeground(Context context) {
        foreground = true;
        LogUtil.d(TAG, "foreground");
    }

    public static void onBackground(Context context) {
        foreground = false;
        LogUtil.flush();
        LogUtil.d(TAG, "background");
    }

    public static void onStartup() {
        // Only onShutdown clears this flag again.
        started = true;
    }

    public static void onShutdown() {
        started = false;
        LogUtil.flush();
    }

    public static void onControllerOpened() {
        LogUtil.d(TAG, "controller opened");
    }

    public static void onPrivacyAgreed() {
        init();
        LogUtil.d(TAG, "privacy agreed");
    }

    public static void onPrivacyChanged() {
        LogUtil.d(TAG, "privacy changed");
    }

    public static void onActivityDestroyed() {
        LogUtil.flush();
    }
}
