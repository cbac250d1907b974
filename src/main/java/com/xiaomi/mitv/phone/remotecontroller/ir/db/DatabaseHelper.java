/*
 * Opens ir.db and fills live_area once with the provinces of the ir_provinces array.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import valdezo.valdezo.R;

/**
 * The IR database "ir.db": the table live_area of the places carriers are chosen by (id, name,
 * level: 1 province), filled on creation from the array ir_provinces.
 */
public class DatabaseHelper {
    /**
     * Set by the constructor, so it holds the helper built last.
     */
    public static DatabaseHelper instance;
    public final SQLiteOpenHelper openHelper;

    public DatabaseHelper(final Context context) {
        // Uses the application context, so the helper does not keep an activity alive.
        openHelper = new SQLiteOpenHelper(context.getApplicationContext(), "ir.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE live_area (id INTEGER PRIMARY KEY, name TEXT, level TEXT)");
                String[] provinces = context.getResources().getStringArray(R.array.ir_provinces);
                for (int i = 0; i < provinces.length; i++) {
                    ContentValues values = new ContentValues();
                    // Ids follow the array order starting at 1, so the first province gets id 1.
                    values.put("id", i + 1);
                    values.put("name", provinces[i]);
                    // Level is stored as the text "1", because the column is TEXT.
                    values.put("level", "1");
                    db.insert("live_area", null, values);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        instance = this;
    }
}
