package com.miui.voiceassist.mvs.a;

import android.util.Log;

/**
 * Stand-in for the voice-assistant client library's logger (obfuscated name): logs to logcat.
 */
public class e {
    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }
}
