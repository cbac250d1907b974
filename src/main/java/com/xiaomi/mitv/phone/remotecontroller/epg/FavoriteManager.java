/*
 * A lazily built singleton that holds the favourite programmes, parsed with Gson from the key
 * "favorite_programs" in the same "epg" preferences EpgDataManager uses. isFavorite loads on
 * demand, and save writes the whole object back. Callers must call load again to see changes
 * written by another path.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.FavoriteProgram;

/**
 * Keeps the favourite programmes in the preferences.
 */
public class FavoriteManager {
    private static FavoriteManager instance;

    /** Null until load finds stored favourites. */
    public FavoriteProgram favorites;

    public static synchronized FavoriteManager getInstance() {
        if (instance == null) {
            instance = new FavoriteManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return XMRCApplication.getInstance().getSharedPreferences(EpgDataManager.PREFS, Context.MODE_PRIVATE);
    }

    public boolean isFavorite(String programId) {
        if (favorites == null) {
            load();
        }
        // With nothing stored, favorites stays null, so each isFavorite call reads the preferences
        // again and answers false.
        return favorites != null && favorites.get(programId) != null;
    }

    public void load() {
        // When no JSON is stored, the favourites already in memory are kept rather than cleared.
        String json = prefs().getString("favorite_programs", null);
        if (json != null) {
            favorites = new Gson().fromJson(json, FavoriteProgram.class);
        }
    }

    public void save() {
        // save serialises the whole favorites object back under "favorite_programs".
        prefs().edit().putString("favorite_programs", new Gson().toJson(favorites)).apply();
    }
}
