/*
 * Gives the remote screens a narrow view of ConnectionUtil's settings. Each method forwards to it,
 * so both classes read and write the same keys in rc_settings.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.content.Context;

/**
 * The remote settings, as kept by {@link ConnectionUtil}.
 */
public final class RcSettings {
    private RcSettings() {
    }

    public static int getDpadMode(Context context) {
        return ConnectionUtil.getDpadMode(context);
    }

    public static void setDpadMode(Context context, int mode) {
        ConnectionUtil.setDpadMode(context, mode);
    }

    public static boolean isVolumeKeyControl(Context context) {
        return ConnectionUtil.isVolumeKeyControlEnabled(context);
    }
}
