/*
 * Two static lookups: the access point's BSSID for the current Wi-Fi, and a host's MAC read from
 * the kernel ARP table.
 */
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
        // A missing Wi-Fi service or connection info falls through to the empty string.
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String bssid = info == null ? null : info.getBSSID();
        return bssid == null ? "" : bssid;
    }

    /** The MAC of a host on the local network, from the ARP table; "" when it has no entry. */
    public static String lookupMac(String ip) throws java.io.IOException {
        try (java.io.BufferedReader r = new java.io.BufferedReader(new java.io.FileReader("/proc/net/arp"))) {
            for (String line; (line = r.readLine()) != null; ) {
                // /proc/net/arp rows hold IP, HW type, flags, HW address, mask and device; the
                // header row never matches an IP, and the first matching row wins.
                String[] f = line.trim().split("\\s+");
                if (f.length > 3 && f[0].equals(ip)) {
                    return f[3];
                }
            }
        }
        return "";
    }
}
