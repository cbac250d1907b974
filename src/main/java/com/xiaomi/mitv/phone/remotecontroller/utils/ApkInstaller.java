/*
 * Reports the system flavor and the region, and hands an APK to the installer through a view
 * intent. installApkFile maps a file in the app's external files folder to a content URI from the
 * file provider whose authority is the package name plus ".fileprovider". installApkUri then
 * grants read access on that URI and starts the installer in a new task.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.Locale;

/**
 * The system the app runs on, and handing a downloaded APK to the package installer.
 */
public final class ApkInstaller {
    private ApkInstaller() {
    }

    /** Whether the system is MIUI (it names its version in a system property). */
    public static boolean isMiui() {
        try {
            // SystemProperties is reached by reflection; any failure, including the class being
            // absent, gives false, as does a null or empty value.
            Object v = Class.forName("android.os.SystemProperties").getMethod("get", String.class)
                    .invoke(null, "ro.miui.ui.version.name");
            return v != null && !v.toString().isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /** The region of the phone's locale, e.g. "CN". */
    public static String getRegion() {
        // An empty string when the locale has no country.
        return Locale.getDefault().getCountry();
    }

    public static void installApkUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** Installs an APK kept in the app's files, shared through the app's file provider. */
    public static void installApkFile(Context context, String fileName) {
        File file = new File(context.getExternalFilesDir(null), fileName);
        installApkUri(context, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
    }
}
