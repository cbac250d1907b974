/*
 * Static helpers over the private preference file "share_rc", plus one network query. The file
 * holds three kinds of key. "notified_<id>" booleans record devices already notified. Bare
 * share-id booleans record shares already handled. "last_notify_time" is a long.
 * querySharedDevices reads the server base from the app configuration, calls
 * DataServer.startIfLocal with it, then issues a Volley GET and hands the callback a list or null.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.DataServer;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.VolleyHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;

import java.util.Arrays;
import java.util.List;

/**
 * Remembers the shares already answered or told of and counts how often each device is opened;
 * finds the remotes shared near a place on the shared-remotes server (base URL: setting
 * {@link #KEY_SERVER} of "app_config"; a loopback one is served by the local stand-in).
 */
public class ShareRcStore {
    public static final String KEY_SERVER = "share_server_url";
    /**
     * Used only when the app configuration has no value under KEY_SERVER.
     */
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8908";

    public interface SharedDevicesCallback {
        void onSharedDevices(List<DeviceModel> devices);
    }

    static class SharedDevices extends BaseResponse {
        DeviceModel[] data;
    }

    /**
     * Looked up on every call rather than cached. Each write goes through apply, which commits to
     * memory at once and to disk in the background.
     */
    private static SharedPreferences prefs() {
        return XMRCApplication.getInstance().getSharedPreferences("share_rc", Context.MODE_PRIVATE);
    }

    /** The remotes shared near the place (each one's id is its share id); null when not to be had. */
    public static void querySharedDevices(double latitude, double longitude, int page, SharedDevicesCallback callback) {
        String base = AppConfig.prefs(XMRCApplication.getInstance()).getString(KEY_SERVER, DEFAULT_SERVER);
        // Called before the request is queued, with the same base string the request URL is built
        // from.
        DataServer.startIfLocal(XMRCApplication.getInstance(), base);
        // The coordinates are appended with Java's double-to-string conversion and the page as
        // given. For example, 39.9, 116.4 and page 1 give
        // "/share/nearby?lat=39.9&lon=116.4&page=1".
        VolleyHelper.get(base + "/share/nearby?lat=" + latitude + "&lon=" + longitude + "&page=" + page,
                SharedDevices.class, new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onFailure() {
                        callback.onSharedDevices(null);
                    }

                    @Override
                    public <T> void onSuccess(T result) {
                        SharedDevices answer = (SharedDevices) result;
                        // An unsuccessful answer or a missing data array gives null, exactly like
                        // a network failure, so the callback must handle null. An empty array
                        // gives an empty list instead.
                        callback.onSharedDevices(answer.isSuccess() && answer.data != null ? Arrays.asList(answer.data) : null);
                    }
                });
    }

    public static boolean isNotNotified(DeviceModel device) {
        return !prefs().getBoolean("notified_" + device.id, false);
    }

    /**
     * All flags go through one editor and a single apply. An empty list still applies, with
     * nothing written.
     */
    public static void markNotified(List<DeviceModel> devices) {
        SharedPreferences.Editor editor = prefs().edit();
        for (DeviceModel device : devices) {
            editor.putBoolean("notified_" + device.id, true);
        }
        editor.apply();
    }

    /** Whether the share was never answered (see {@link #markHandled}). */
    public static boolean isNotClicked(DeviceModel device) {
        // The key is the bare id, the same key markHandled writes when given String.valueOf(id).
        // For id 42 the key is "42", which is separate from the notification key "notified_42".
        return !prefs().getBoolean(String.valueOf(device.id), false);
    }

    public static long getLastNotifyTime() {
        // Returns 0 until setLastNotifyTime has been called once.
        return prefs().getLong("last_notify_time", 0);
    }

    public static void setLastNotifyTime(long time) {
        prefs().edit().putLong("last_notify_time", time).apply();
    }

    /**
     * A null id is skipped, so no entry under the key "null" is ever written.
     */
    public static void markHandled(String shareId) {
        if (shareId != null) {
            prefs().edit().putBoolean(shareId, true).apply();
        }
    }

    /**
     * Bumps the count and stamps the current time on the model, then saves it. The increment is
     * lost if save is never reached.
     */
    public static void recordUsage(DeviceModel device) {
        device.openCount++;
        device.setLastUsedTime(System.currentTimeMillis());
        device.save();
    }
}
