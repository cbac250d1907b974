package com.xiaomi.mitv.phone.remotecontroller.ad;

import com.xiaomi.mitv.phone.remotecontroller.ad.model.AdInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app's ad service client: ads are off, so no slot is enabled; a slot the user
 * closes stays closed; showing and opening an ad report nowhere.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();
    private final Set<String> closed = new HashSet<>();
    /** The ad loaded last; null while ads are off. */
    public AdInfo adInfo;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public boolean isAdEnabled(String slot) {
        return false;
    }

    public void closeAd(String slot) {
        closed.add(slot);
    }

    public static void reportShown(AdInfo info) {
    }

    public static void openAd(AdInfo info) {
    }

    public static void handleAdClick(AdInfo info) {
        openAd(info);
    }
}
