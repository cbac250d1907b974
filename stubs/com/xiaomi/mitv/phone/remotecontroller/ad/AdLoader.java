package com.xiaomi.mitv.phone.remotecontroller.ad;

/** Stand-in for the ad loader: there is no ad server, so no ad ever arrives. */
public class AdLoader {
    public static void loadAd(String tag, boolean cache, AsyncLoadAdListener listener) {
    }
}
