package com.xiaomi.mitv.phone.remotecontroller;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's feature flags. Each is a setting kept in the preferences file {@link #PREFS}, under
 * the flag's name, with the default given here.
 */
public final class AppConfig {
    public static final String PREFS = "app_config";

    public static final String SHOP_ENABLED = "shop_enabled";
    public static final String STATISTICS_ENABLED = "statistics_enabled";
    public static final String CACHE_ENABLED = "cache_enabled";

    private AppConfig() {
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean flag(String name, boolean def) {
        XMRCApplication app = XMRCApplication.getInstance();
        return app == null ? def : prefs(app).getBoolean(name, def);
    }

    /** The tab home with the EPG, store and TV tabs; off gives the single global home page. */
    public static boolean isShopEnabled() {
        return flag(SHOP_ENABLED, true);
    }

    public static boolean isStatisticsEnabled() {
        return flag(STATISTICS_ENABLED, true);
    }

    public static boolean isCacheEnabled() {
        return flag(CACHE_ENABLED, true);
    }
}
