/*
 * Tells whether the active network is Wi-Fi, using ConnectionUtil's network type, and gives the
 * connected network's name from WifiManager.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

/**
 * The Wi-Fi network the phone is on.
 */
public final class WifiUtil {
    private WifiUtil() {
    }

    public static boolean isWifiConnected(Context context) {
        return ConnectionUtil.getNetworkType(context) == 1;
    }

    /** The network name as the system gives it (quoted). */
    public static String getRawWifiName() {
        // Uses the application context for the Wi-Fi service, so no caller's Context is held.
        WifiManager wm = (WifiManager) XMRCApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info == null ? null : info.getSSID();
    }

    public static String getWifiName() {
        String raw = getRawWifiName();
        // Strips one pair of surrounding quotes, so "Home" becomes Home; an unquoted name, a lone
        // quote character or null comes back unchanged.
        return raw != null && raw.length() > 1 && raw.startsWith("\"") && raw.endsWith("\"")
                ? raw.substring(1, raw.length() - 1) : raw;
    }
}
