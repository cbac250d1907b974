package com.xiaomi.mistatistic.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the statistics SDK's page timer (a = page shown, c = page left). Nothing is
 * uploaded: it logs the page and how long it was shown.
 */
public final class f {
    private static String page;
    private static long shownAt;

    private f() {
    }

    public static void a(Context context) {
        page = context.getClass().getSimpleName();
        shownAt = System.currentTimeMillis();
    }

    public static void c() {
        if (page != null) {
            Log.d("MiStat", page + " shown " + (System.currentTimeMillis() - shownAt) + " ms");
            page = null;
        }
    }
}
