/*
 * Runs an upgrade check against a version code read from the app preferences and builds a popup
 * that offers the download. checkUpgrade stores its callback in a static field first.
 * buildUpgradePopup reads that field once when it is built, so the popup reports to the callback
 * of the most recent check, or to none if no check ran. onCheckStart and onCheckFailed run
 * directly on the caller's thread, while the result steps arrive through a post to the main
 * looper.
 */
package com.xiaomi.mitv.phone.remotecontroller.upgrade;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity.ApkDownloader;

import valdezo.valdezo.R;

/**
 * The upgrade check. Stand-in for the upgrade server: the newest version is the setting
 * "latest_version_code" of the preferences file "app_config" (0 by default, so there is no new
 * version), and its download the setting "upgrade_url".
 */
public final class UpgradeConstants {
    /** The file the upgrade APK is downloaded to. */
    public static final String APK_FILE = "upgrade.apk";
    /**
     * The last callback passed to checkUpgrade; nothing here clears it.
     */
    private static UpgradeCallback lastCallback;

    /** Hears the check; every step has an empty default. */
    public interface UpgradeCallback {
        /**
         * Some steps come in pairs that are always called back to back (onNewVersion with
         * onUpdateAvailable, onNoNewVersion with onNoUpdate, onDismiss with onUpgradeDismissed),
         * so an implementer needs to override only one of each pair.
         */
        default void onCheckStart() {
        }

        default void onNoNewVersion() {
        }

        default void onNoUpdate() {
        }

        default void onNewVersion() {
        }

        default void onUpdateAvailable() {
        }

        default void onCheckFailed() {
        }

        default void onCancel() {
        }

        default void onDismiss() {
        }

        default void onUpgradeDismissed() {
        }
    }

    private UpgradeConstants() {
    }

    public static void checkUpgrade(Activity activity, UpgradeCallback callback) {
        lastCallback = callback;
        // Start is reported before the lookup, so a failed lookup gives onCheckStart and then
        // onCheckFailed, both synchronously and with no result step.
        callback.onCheckStart();
        int current;
        try {
            current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            callback.onCheckFailed();
            return;
        }
        // Computed before the post, so later preference changes do not affect this check. For
        // example, a stored 12 against an installed 10 reports a new version.
        final boolean newer = AppConfig.prefs(activity).getInt("latest_version_code", 0) > current;
        // Posted even when already on the main thread, so the result steps always arrive after
        // checkUpgrade has returned.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (newer) {
                callback.onNewVersion();
                callback.onUpdateAvailable();
            } else {
                callback.onNoNewVersion();
                callback.onNoUpdate();
            }
        });
    }

    public static void checkForUpgrade(Activity activity, UpgradeCallback callback) {
        // Same as checkUpgrade.
        checkUpgrade(activity, callback);
    }

    /**
     * Shows the "new version" popup; upgrading downloads "upgrade_url" to {@link #APK_FILE}, which
     * the download receiver installs once done, and closing it is remembered.
     */
    public static PopupWindow buildUpgradePopup(final Activity activity) {
        View view = View.inflate(activity, R.layout.popup_common, null);
        // Full screen and focusable (the last argument is true), so it takes key input while
        // shown.
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Captured now, so a later checkUpgrade with another callback does not change where this
        // popup reports.
        final UpgradeCallback callback = lastCallback;
        ((TextView) view.findViewById(R.id.main_title)).setText(R.string.core1_upgrade_title);
        ((TextView) view.findViewById(R.id.sub_title)).setText(R.string.core1_upgrade_text);
        ((TextView) view.findViewById(R.id.btn_left)).setText(R.string.core1_cancel);
        ((TextView) view.findViewById(R.id.btn_right)).setText(R.string.core1_upgrade);
        view.findViewById(R.id.btn_left).setOnClickListener(v -> {
            if (callback != null) {
                callback.onCancel();
            }
            // Dismissing also fires the dismiss listener, so onCancel is followed by onDismiss and
            // onUpgradeDismissed.
            popup.dismiss();
        });
        view.findViewById(R.id.btn_right).setOnClickListener(v -> {
            // With no upgrade_url set, the button only closes the popup.
            String url = AppConfig.prefs(activity).getString("upgrade_url", null);
            if (url != null) {
                new ApkDownloader(activity).download(url, activity.getString(R.string.core1_upgrade_title),
                        activity.getString(R.string.core1_upgrade_text), APK_FILE, "key_upgrade_download_id");
            }
            // Dismissed whether or not a download started, which again runs the dismiss listener.
            popup.dismiss();
        });
        popup.setOnDismissListener(() -> {
            if (callback != null) {
                callback.onDismiss();
                callback.onUpgradeDismissed();
            }
        });
        View decor = activity.getWindow().getDecorView();
        // If the decor view is not shown yet, the popup is built and returned but not displayed; a
        // caller can still show it.
        if (decor.isShown()) {
            popup.showAtLocation(decor, Gravity.BOTTOM, 0, 0);
        }
        return popup;
    }

    public static PopupWindow showUpgradeDialog(Activity activity) {
        // Same as buildUpgradePopup.
        return buildUpgradePopup(activity);
    }
}
