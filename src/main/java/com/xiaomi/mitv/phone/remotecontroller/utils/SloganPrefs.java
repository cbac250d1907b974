/*
 * Stores one string under the key slogan, in a preferences file of the same name reached through
 * the application instance. getSlogan gives null until saveSlogan has run, and saving null removes
 * the key.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.content.Context;

import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

/**
 * The slogan the Wi-Fi remote shows, as last fetched.
 */
public final class SloganPrefs {
    private SloganPrefs() {
    }

    public static void saveSlogan(String slogan) {
        XMRCApplication.getInstance().getSharedPreferences("slogan", Context.MODE_PRIVATE).edit()
                .putString("slogan", slogan).apply();
    }

    public static String getSlogan() {
        return XMRCApplication.getInstance().getSharedPreferences("slogan", Context.MODE_PRIVATE)
                .getString("slogan", null);
    }
}
