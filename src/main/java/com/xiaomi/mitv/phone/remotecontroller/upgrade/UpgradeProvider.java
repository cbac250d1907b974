/*
 * Backs the upgrade state with a private preferences file named upgrade_state. query returns every
 * stored key as a column of one row, update and insert write each given value as a string, and
 * delete clears the file. The URI, selection and sort arguments are never read, so every URI of
 * the authority reaches the same data.
 */
package com.xiaomi.mitv.phone.remotecontroller.upgrade;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;

/**
 * Keeps the upgrade download's state ({@link UpgradeContract.UpgradeUris#CONTENT_URI}): one row of
 * named values, e.g. "installflag" once its APK went to the installer.
 */
public class UpgradeProvider extends ContentProvider {
    private SharedPreferences prefs() {
        return getContext().getSharedPreferences("upgrade_state", Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Map<String, ?> all = prefs().getAll();
        // Keys and values come from one getAll map, so column order matches value order. With
        // nothing stored, the cursor has no columns and a single empty row.
        MatrixCursor cursor = new MatrixCursor(all.keySet().toArray(new String[0]));
        cursor.addRow(all.values().toArray());
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : values.keySet()) {
            // Every value is stored as a string, for example an int 1 as "1", so query returns
            // strings. A null value removes the key, as with putString.
            editor.putString(key, values.getAsString(key));
        }
        editor.apply();
        // Reports one row changed, whatever the number of values.
        return 1;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        update(uri, values, null, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Returns how many keys were stored before clearing, for example 3.
        int n = prefs().getAll().size();
        prefs().edit().clear().apply();
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
