/*
 * Starts the add-device and STB-choice screens by class name, and shows toasts explaining why
 * playback cannot start yet. Every start goes through start, which joins a fixed package prefix to
 * the short name it is given. The connect and remote entries, and the STB alias, all forward to
 * these same two screens.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import valdezo.valdezo.R;

/**
 * Leads the user from the program guide to a box that can play it: adding an STB, choosing one,
 * and the notes shown when none is ready.
 */
public final class PlaybackLauncher {
    /**
     * Joined with each short name; setClassName uses this app's package from the context, so the
     * class must exist in this app or startActivity throws ActivityNotFoundException.
     */
    private static final String P = "com.xiaomi.mitv.phone.remotecontroller.";

    private PlaybackLauncher() {
    }

    private static void start(Context context, String cls) {
        Intent intent = new Intent().setClassName(context, P + cls);
        // A non-Activity context, such as the application, cannot start an activity without
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only then; an Activity opens the screen in
        // its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the add-device screen to set up an STB. */
    public static void launch(Context context) {
        start(context, "ir.activity.AddDeviceActivityV52");
    }

    public static void launchConnect(Activity activity) {
        launch(activity);
    }

    public static void launchRemote(Activity activity) {
        launch(activity);
    }

    /** Opens the choice of the STB the guide works with. */
    public static void launchDeviceSelect(Activity activity) {
        start(activity, "epg.activity.EPGSelectSTBActivity");
    }

    public static void launchStbSelect(Activity activity) {
        launchDeviceSelect(activity);
    }

    public static void showAddDeviceGuide(Activity activity) {
        Toast.makeText(activity, R.string.core1_add_device_guide, Toast.LENGTH_LONG).show();
    }

    public static void showAddStbGuide(Activity activity) {
        Toast.makeText(activity, R.string.core1_add_stb_guide, Toast.LENGTH_LONG).show();
    }

    public static void showDeviceNotConnected(Activity activity) {
        Toast.makeText(activity, R.string.core1_device_not_connected, Toast.LENGTH_SHORT).show();
    }

    public static void showDeviceNotReady(Activity activity) {
        Toast.makeText(activity, R.string.core1_device_not_ready, Toast.LENGTH_SHORT).show();
    }
}
