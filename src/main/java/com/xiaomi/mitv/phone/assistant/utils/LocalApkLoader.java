/*
 * Walks external storage recursively from its root on the calling thread and collects every file
 * ending in .apk, in any letter case, in directory-listing order. For each file it records the
 * path and a readable size, then asks the package manager to parse the archive. When parsing
 * succeeds, the package fields are filled in and the label is read after the application info is
 * pointed at the file.
 */
package com.xiaomi.mitv.phone.assistant.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.format.Formatter;

import com.xiaomi.mitv.phone.assistant.request.model.LocalApkInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Finds the APK files in the phone's shared storage (hidden folders skipped) and reads name,
 * package and version from each; a file the package manager cannot read is named after the file.
 */
public final class LocalApkLoader {
    /**
     * The root has depth 0. A folder five levels below it is still listed; a folder six levels
     * below it is not.
     */
    private static final int MAX_DEPTH = 5;

    private LocalApkLoader() {
    }

    public static ArrayList<LocalApkInfo> loadLocalApks(Context context) {
        ArrayList<LocalApkInfo> apks = new ArrayList<LocalApkInfo>();
        scan(context, Environment.getExternalStorageDirectory(), 0, apks);
        return apks;
    }

    private static void scan(Context context, File dir, int depth, ArrayList<LocalApkInfo> apks) {
        File[] files = dir.listFiles();
        // listFiles gives null for a folder that cannot be read, and that folder is skipped.
        if (files == null || depth > MAX_DEPTH) {
            return;
        }
        for (File f : files) {
            if (f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                scan(context, f, depth + 1, apks);
            } else if (f.getName().toLowerCase().endsWith(".apk")) {
                LocalApkInfo apk = new LocalApkInfo();
                apk.path = f.getAbsolutePath();
                apk.size = Formatter.formatFileSize(context, f.length());
                // Drops the four characters of ".apk". This file-based name stays when the archive
                // cannot be parsed.
                apk.appName = f.getName().substring(0, f.getName().length() - 4);
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(apk.path, 0);
                if (info != null) {
                    apk.packageName = info.packageName;
                    apk.versionName = info.versionName;
                    apk.versionCode = info.versionCode;
                    if (info.applicationInfo != null) {
                        // getApplicationLabel loads resources from these paths, so they must point
                        // at the archive for its real label to be read.
                        info.applicationInfo.sourceDir = apk.path;
                        info.applicationInfo.publicSourceDir = apk.path;
                        apk.appName = String.valueOf(pm.getApplicationLabel(info.applicationInfo));
                    }
                }
                apks.add(apk);
            }
        }
    }
}
