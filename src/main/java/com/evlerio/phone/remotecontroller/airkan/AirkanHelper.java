/*
 * Stores connection memory in two private preference files: a string map that each save replaces
 * whole, and the mac, name and ip of the last connected device. It also broadcasts the connected
 * device to other apps.
 */
package com.evlerio.phone.remotecontroller.airkan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, in preferences, which TV each network last connected to and the TV connected last.
 */
final class AirkanHelper {
    private static final String PREFS_MAC_MAP = "airkan_mac_map";
    private static final String PREFS_CONNECTED = "airkan_connected_device";
    static final String ACTION_CONNECTED_DEVICE = "com.xiaomi.mitv.phone.tvassistant.CONNECTED_DEVICE";

    private AirkanHelper() {
    }

    static Map<String, String> loadMacMap(Context context) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, ?> e : context.getSharedPreferences(PREFS_MAC_MAP, Context.MODE_PRIVATE).getAll().entrySet()) {
            // Every stored value is turned into text with String.valueOf, so the result is String
            // to String; an empty file gives an empty map.
            map.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return map;
    }

    static void saveMacMap(Context context, Map<String, String> map) {
        // A null map leaves the stored one untouched.
        if (map == null) {
            return;
        }
        // Calling clear first deletes keys that are absent from the new map rather than keeping
        // them; apply writes in the background.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_MAC_MAP, Context.MODE_PRIVATE).edit().clear();
        for (Map.Entry<String, String> e : map.entrySet()) {
            editor.putString(e.getKey(), e.getValue());
        }
        editor.apply();
    }

    static void saveConnectedDevice(Context context, ParcelDeviceData device) {
        // Overwrites the previous device; device must not be null.
        context.getSharedPreferences(PREFS_CONNECTED, Context.MODE_PRIVATE).edit()
                .putString("mac", device.mac)
                .putString("name", device.name)
                .putString("ip", device.ip)
                .apply();
    }

    /** Tells other apps on the phone which TV is connected. */
    static void exportConnectedDevice(Context context, ParcelDeviceData device) {
        Intent intent = new Intent(ACTION_CONNECTED_DEVICE);
        intent.putExtra("device", device);
        context.sendBroadcast(intent);
    }
}
