/*
 * Reads string settings from private shared preferences, and getInt parses them as integers.
 */
package com.evlerio.net;

import android.content.Context;

/**
 * Network settings of the TV link (shared preferences "app_config"), so a run can point the app at
 * a TV on another address or port: "tv_rc_port" (remote-control port, 6091), "tv_find_address"
 * (where the TV search is sent, host:port), "wol_address" (Wake-on-LAN broadcast, host:port),
 * "tv_http_port" (the TV's HTTP service, 6095), "tv_probe_port" (reachability probe, 6088),
 * "tv_pad_port" (game pad, 6093).
 */
public final class NetSettings {
    private NetSettings() {
    }

    public static String get(Context context, String key, String def) {
        return context.getSharedPreferences("app_config", Context.MODE_PRIVATE).getString(key, def);
    }

    public static int getInt(Context context, String key, int def) {
        // The default goes through the same parse: with "tv_rc_port" unset and def 6091 it yields
        // 6091, while a stored non-number throws NumberFormatException.
        return Integer.parseInt(get(context, key, String.valueOf(def)));
    }
}
