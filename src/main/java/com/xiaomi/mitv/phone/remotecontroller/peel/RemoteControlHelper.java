/*
 * Static helpers around the separate Peel plugin app, keyed by its package name. Readiness is
 * checked live with the package manager: isPanelVisible, isEnabled and isVendorSupported all come
 * down to the plugin being installed and having a launch intent. prepareRemote stores that result
 * in prepared and tells every registered listener. refreshRemote and refresh re-send the stored
 * value without checking again, and releaseRemote clears it without telling anyone. All launches
 * go through launch, which adds optional "action" and "device_name" extras to the plugin's launch
 * intent.
 */
package com.xiaomi.mitv.phone.remotecontroller.peel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The link to the Peel remote plugin, a separate app: whether it is installed and ready, its panel
 * on the home, opening it for a device, a brand or a lineup match, and its device list.
 */
public final class RemoteControlHelper {
    public static final String PLUGIN_PACKAGE = "com.evlerio.phone.remotecontroller.peel.plugin";

    /** Shows the plugin entry even when the plugin is not ready. */
    public static boolean forceVisible = false;
    /** Takes the vendor (plugin) match path even where the plugin does not support it. */
    public static boolean forceVendor = false;

    private static boolean prepared;
    /**
     * Copy-on-write, so a listener can add or remove itself while notifyState is iterating;
     * addIfAbsent keeps one entry per listener.
     */
    private static final CopyOnWriteArrayList<RemoteStateListener> listeners = new CopyOnWriteArrayList<>();

    /** Hears whether the plugin's remote data is ready. */
    public interface RemoteStateListener {
        void onRemoteStateChanged(boolean ready);
    }

    private RemoteControlHelper() {
    }

    private static Context context() {
        // All package checks use the application object, so they work without an activity.
        return XMRCApplication.getInstance();
    }

    public static boolean isPluginInstalled() {
        try {
            // Throws NameNotFoundException when the package is absent, which becomes false below.
            context().getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Ready once it can be launched. */
    public static boolean isPluginReady() {
        return context().getPackageManager().getLaunchIntentForPackage(PLUGIN_PACKAGE) != null;
    }

    public static boolean isPanelVisible() {
        return isPluginInstalled() && isPluginReady();
    }

    public static boolean isEnabled() {
        return isPanelVisible();
    }

    public static boolean isVendorSupported() {
        return isPanelVisible();
    }

    public static void showPanel(Activity activity) {
        // Only prepared is updated here; listeners are not told.
        prepared = isPanelVisible();
    }

    public static void prepareRemote() {
        prepared = isPanelVisible();
        notifyState();
    }

    public static void refreshRemote() {
        // Sends the last stored prepared value without checking the package manager again.
        notifyState();
    }

    public static void refresh(String from) {
        notifyState();
    }

    public static void releaseRemote() {
        // Listeners hear of this only at the next prepareRemote, refreshRemote or refresh.
        prepared = false;
    }

    private static void notifyState() {
        for (RemoteStateListener l : listeners) {
            l.onRemoteStateChanged(prepared);
        }
    }

    public static void addListener(RemoteStateListener l) {
        listeners.addIfAbsent(l);
    }

    public static void removeListener(RemoteStateListener l) {
        listeners.remove(l);
    }

    private static void launch(Activity activity, String action, DeviceModel device) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(PLUGIN_PACKAGE);
        // When the plugin has no launch intent, nothing starts and no error is raised.
        if (intent == null) {
            return;
        }
        if (action != null) {
            intent.putExtra("action", action);
        }
        if (device != null) {
            intent.putExtra("device_name", device.name);
        }
        activity.startActivity(intent);
    }

    public static void openPlugin(Activity activity) {
        launch(activity, null, null);
    }

    public static void openDevice(Activity activity, DeviceModel device) {
        launch(activity, "open_device", device);
    }

    /** Tells the plugin that the user deleted its device. */
    public static void removeDevice(Activity activity, DeviceModel device) {
        // setPackage limits the broadcast to the plugin. It carries the device's name, not its id.
        activity.sendBroadcast(new Intent(PLUGIN_PACKAGE + ".REMOVE_DEVICE").setPackage(PLUGIN_PACKAGE)
                .putExtra("device_name", device.name));
    }

    public static void startBrandMatch(Activity activity) {
        launch(activity, "brand_match", null);
    }

    public static void startLineupMatch(Activity activity) {
        launch(activity, "lineup_match", null);
    }
}
