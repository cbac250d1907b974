package com.evlerio.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * MAC lookups on the local network.
 */
public final class ArpLookup {
    private ArpLookup() {
    }

    /**
     * A key for the network the phone is on: the MAC (BSSID) of the Wi-Fi access point, "" when
     * there is none.
     */
    public static String lookupMac(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String bssid = info == null ? null : info.getBSSID();
        return bssid == null ? "" : bssid;
    }
}
