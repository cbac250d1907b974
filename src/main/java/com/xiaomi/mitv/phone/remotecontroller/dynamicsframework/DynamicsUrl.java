/*
 * Builds block server URLs by appending a path and a lineup_id query to the configured base, so
 * callers add further parameters with "&".
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

/**
 * The block server's addresses, for the user's lineup. The base URL is the setting
 * {@link #KEY_SERVER} of the preferences file "app_config"; a loopback one is served by the local
 * stand-in {@link DataServer}.
 */
public final class DynamicsUrl {
    public static final String KEY_SERVER = "df_server_url";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8908";

    private DynamicsUrl() {
    }

    /**
     * Reads the base on every call, so a changed setting applies to the next URL, and hands it to
     * DataServer.startIfLocal before use. With path /df/home and lineup 42 it gives base +
     * "/df/home?lineup_id=42"; a null lineup leaves lineup_id empty.
     */
    private static String url(String path) {
        XMRCApplication app = XMRCApplication.getInstance();
        String base = AppConfig.prefs(app).getString(KEY_SERVER, DEFAULT_SERVER);
        DataServer.startIfLocal(app, base);
        String lineup = AppConfig.getInstance().getLineupId();
        return base + path + "?lineup_id=" + (lineup == null ? "" : lineup);
    }

    /** The home page's blocks; "&id=" selects another page. */
    public static String getHomeUrl() {
        return url("/df/home");
    }

    public static String getUrl() {
        return getHomeUrl();
    }

    /** One page of a block list; "&id=", "&page_num=" and "&page_size=" follow. */
    public static String getBlockListUrl() {
        return url("/df/list");
    }
}
