/*
 * The constructor reads the id from the device_id preferences file, creating and saving a random
 * UUID when none is stored; getUuid returns that value.
 */
package com.xiaomi.mitv.socialtv.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** A random id for this install, made once and kept in the app's preferences. */
public class DeviceUuidFactory {
    private static final String PREFS = "device_id";
    private static final String KEY = "device_uuid";
    private final String uuid;

    public DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes asynchronously, but this object holds the value either way; the stored
            // id lasts until the app's data is cleared.
            prefs.edit().putString(KEY, id).apply();
        }
        uuid = id;
    }

    public String getUuid() {
        return uuid;
    }
}
