/*
 * Reads and writes the app's settings and consent flags in one private preferences file, and
 * reports the phone's network state through ConnectivityManager. Every getter opens the file
 * through prefs and falls back to a per-key default when the key was never written. Every setter
 * uses apply, so later reads in the same process already see the new value while the disk write is
 * queued. Many public methods forward to one stored key, so callers using different names share
 * one value. The consent state and the legacy flag are written together, and isConsentStored needs
 * both.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

import java.util.Locale;

/**
 * The user's consent and settings, kept in the preferences file "rc_settings", and the state of
 * the phone's network.
 */
public final class ConnectionUtil {
    /**
     * Name of the single preferences file behind every key in this class; renaming it leaves
     * values stored under the old name unread.
     */
    private static final String PREFS = "rc_settings";
    /** Consent states: 0 undecided, 1 agreed, 2 refused. */
    private static final String PRIVACY = "privacy_state";

    private ConnectionUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    /**
     * Uses apply, not commit: the change is visible in memory at once, the disk write happens
     * later, and no success result reaches the caller.
     */
    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** A switch of the settings screen, by its key. */
    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getPrivacyState(Context context) {
        return getInt(context, PRIVACY, 0);
    }

    public static int getPrivacyAgreement(Context context) {
        return getPrivacyState(context);
    }

    public static int getPrivacyAgreeState(Context context) {
        return getPrivacyState(context);
    }

    public static void setPrivacyState(Context context, int state) {
        // Writes the state and sets privacy_legacy to true in one edit, so both land together;
        // every call through this method marks the state as stored by a consent screen.
        prefs(context).edit().putInt(PRIVACY, state).putBoolean("privacy_legacy", true).apply();
    }

    public static void setAgreementAccepted(Context context, boolean accepted) {
        // Maps true to 1 (agreed) and false to 2 (refused); 0 (undecided) is never written here.
        setPrivacyState(context, accepted ? 1 : 2);
    }

    /**
     * Whether the consent state was stored through {@link #setPrivacyState}, as the consent screens
     * (the Korea ones too) do; the launcher's Korea gate takes a stored 1 as agreed only then.
     */
    public static boolean isLegacyPrivacy(Context context) {
        return getBoolean(context, "privacy_legacy", false);
    }

    /** Whether a consent screen stored the user's agreement: a stored 1 that {@link #isLegacyPrivacy}. */
    public static boolean isConsentStored(Context context) {
        // Both conditions must hold: a stored 1 without the legacy flag gives false, and so does
        // state 2 with the flag.
        return isLegacyPrivacy(context) && getPrivacyState(context) == 1;
    }

    public static boolean isPrivacySwitchDisabled() {
        // Reads through the application instance rather than a passed Context, so callers need
        // none; it reads the same rc_settings file.
        return getBoolean(XMRCApplication.getInstance(), "privacy_switch_disabled", false);
    }

    public static boolean isPermissionRequested(Context context) {
        return getBoolean(context, "permission_requested", false);
    }

    public static void setPermissionRequested(Context context, boolean requested) {
        putBoolean(context, "permission_requested", requested);
    }

    public static void setOptionalConsentFive(Context context) {
        putBoolean(context, "optional_consent_5", true);
    }

    public static void setOptionalConsentSix(Context context) {
        putBoolean(context, "optional_consent_6", true);
    }

    public static boolean isKoreaRegion() {
        // Decided by the default locale's country, so changing the phone's language region changes
        // the answer.
        return "KR".equals(Locale.getDefault().getCountry());
    }

    /** Whether the upgrade prompt has been dealt with. */
    public static boolean checkUpgradeDone(Context context) {
        return getBoolean(context, "upgrade_done", false);
    }

    public static void setUpgradeDone(Context context) {
        putBoolean(context, "upgrade_done", true);
    }

    public static boolean isPrivacyAgreed(Context context) {
        // Shares the upgrade_done key with checkUpgradeDone: marking the upgrade prompt done also
        // reads as privacy agreed, and setPrivacyAgreed marks the prompt done.
        return checkUpgradeDone(context);
    }

    public static void setPrivacyAgreed(Context context) {
        setUpgradeDone(context);
    }

    public static int getLastTab(Context context) {
        return getInt(context, "last_tab", 0);
    }

    public static void setLastTab(Context context, int tab) {
        putInt(context, "last_tab", tab);
    }

    public static int getOpenDeviceId(Context context) {
        // -1 means no device is open and is also the value when the key was never written.
        return getInt(context, "open_device_id", -1);
    }

    public static void setOpenDeviceId(Context context, int id) {
        putInt(context, "open_device_id", id);
    }

    /** The device whose remote is open, -1 when none; reopened by the home on the next start. */
    public static void setCurrentDeviceId(Context context, int id) {
        setOpenDeviceId(context, id);
    }

    /** 1 on Wi-Fi, 0 on another network, -1 offline. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // An active network that is not yet connected, for example one still connecting, counts as
        // offline and gives -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Any connected type other than Wi-Fi, such as mobile data, gives 0.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }

    /** 1 online (any network), 0 offline. */
    public static int getNetworkState(Context context) {
        return isNetworkAvailable(context) ? 1 : 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        // Both 0 and 1 count, so this is true on any connected network, not only Wi-Fi.
        return getNetworkType(context) >= 0;
    }

    /** The pad of the remotes: 0 keys, 1 gesture pad. */
    public static int getDpadMode(Context context) {
        return getInt(context, "dpad_mode", 0);
    }

    public static void setDpadMode(Context context, int mode) {
        putInt(context, "dpad_mode", mode);
    }

    public static int getPanelMode(Context context) {
        return getDpadMode(context);
    }

    public static void setPanelMode(Context context, int mode) {
        setDpadMode(context, mode);
    }

    public static int getCtrlMode(Context context) {
        return getInt(context, "ctrl_mode", 0);
    }

    public static void setCtrlMode(Context context, int mode) {
        putInt(context, "ctrl_mode", mode);
    }

    /** Whether the phone's volume keys drive the remote. */
    public static boolean isVolumeKeyControlEnabled(Context context) {
        // Defaults to true: the volume keys drive the remote until the switch is turned off.
        return getBoolean(context, "volume_key_control", true);
    }

    public static boolean isVolumeKeyEnabled(Context context) {
        return isVolumeKeyControlEnabled(context);
    }

    public static boolean useVolumeKeys(Context context) {
        return isVolumeKeyControlEnabled(context);
    }

    public static boolean isConnected(Context context) {
        return isVolumeKeyControlEnabled(context);
    }

    public static boolean isVibrateEnabled(Context context) {
        return getBoolean(context, "vibrate", true);
    }

    public static boolean isFullScreenMode(Context context) {
        return getBoolean(context, "full_screen", false);
    }

    public static boolean isKeepScreenOn(Context context) {
        return getBoolean(context, "keep_screen_on", false);
    }

    public static boolean isShowOnLockScreen(Context context) {
        return getBoolean(context, "show_on_lock_screen", false);
    }

    public static boolean isShowWhenLocked(Context context) {
        return isShowOnLockScreen(context);
    }

    /** The key a device is known by when a key is sent to it: its mac. */
    public static String resolveDevice(ParcelDeviceData device) {
        // A null device gives null rather than throwing; a device whose mac is null also gives
        // null.
        return device == null ? null : device.mac;
    }

    public static String toDeviceKey(ParcelDeviceData device) {
        return resolveDevice(device);
    }
}
