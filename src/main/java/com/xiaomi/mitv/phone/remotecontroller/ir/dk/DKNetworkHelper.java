/*
 * Builds each request URL from the configured base and the query pairs, then fetches it over HTTP
 * with short timeouts. It keeps every JSON body it receives under its full URL and falls back to
 * that body when the fetch fails or offline mode is on. Its context and flags are static, so they
 * are shared by the whole process. It also starts loader tasks with its own context.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.xiaomi.mitv.ir.IrCodeServer;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The way to the IR code server. Its base URL is the setting {@link #KEY_SERVER} in the
 * preferences file "app_config" (a loopback URL is served by the local stand-in
 * {@link IrCodeServer}). Each answer is kept, so in offline mode (or when the server cannot be
 * reached) the last answer to the same request is used. When active, the screens ask through
 * this helper instead of the loader's tasks.
 */
public class DKNetworkHelper {
    public static final String KEY_SERVER = "ir_server_url";
    /**
     * Used when app_config has no server setting.
     */
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8907";
    private static final String TAG = "DKNetworkHelper";

    /**
     * Set by init, which the DKDeviceTypeLoader constructor calls; before that the application
     * instance is used.
     */
    private static Context context;
    private static boolean offlineMode;
    /**
     * Only set and read here.
     */
    private static boolean active;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    private static Context context() {
        return context != null ? context : XMRCApplication.getInstance();
    }

    public static boolean isEnabled() {
        return active;
    }

    public static void setActive(boolean on) {
        active = on;
    }

    public static void setOfflineMode(boolean offline) {
        offlineMode = offline;
    }

    public static boolean isOfflineMode() {
        return offlineMode;
    }

    public static String getServerUrl(Context ctx) {
        // Read on every request, so a changed setting applies to the next call.
        return ctx.getSharedPreferences("app_config", Context.MODE_PRIVATE).getString(KEY_SERVER, DEFAULT_SERVER);
    }

    /**
     * GETs path?query from the code server (blocking). Null when neither the server nor the kept
     * answers have it; a "status" other than 0 is returned as it is.
     */
    public static JSONObject get(Context ctx, String path, String... query) {
        // The path is appended as text, so paths begin with '/' and the base should not end with
        // one.
        Uri.Builder uri = Uri.parse(getServerUrl(ctx) + path).buildUpon();
        for (int i = 0; i + 1 < query.length; i += 2) {
            // Null values and their names are skipped, so ("device","2","spid",null) gives
            // ?device=2.
            if (query[i + 1] != null) {
                uri.appendQueryParameter(query[i], query[i + 1]);
            }
        }
        String url = uri.build().toString();
        // Kept answers are keyed by the full URL, so the same request to another server or with
        // other values has its own entry.
        SharedPreferences cache = ctx.getSharedPreferences("ir_server_cache", Context.MODE_PRIVATE);
        if (!offlineMode) {
            // Gives IrCodeServer the chance to start when the base URL is local, before
            // connecting.
            IrCodeServer.startIfLocal(ctx, getServerUrl(ctx));
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // A server that cannot be reached is given up after 5 s to connect, and a stalled
                // read after 5 s more.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                // HttpURLConnection throws here for HTTP error statuses, so these also fall back
                // to the kept answer.
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                // The body is decoded as UTF-8 whatever the response headers say.
                String body = out.toString("UTF-8");
                // Parsing comes before caching, so only bodies that are JSON objects are kept,
                // whatever their status.
                JSONObject json = new JSONObject(body);
                // apply writes in the background; the returned JSON does not wait for it.
                cache.edit().putString(url, body).apply();
                return json;
            } catch (Exception e) {
                LogUtil.d(TAG, "request failed: " + url + " " + e);
            }
        }
        try {
            // Offline, or after a failure, this returns the last body kept for exactly this URL; a
            // body that no longer parses gives null.
            String body = cache.getString(url, null);
            return body == null ? null : new JSONObject(body);
        } catch (Exception e) {
            return null;
        }
    }

    public static AsyncTask startMatch(int deviceType, int brandId, String spid, boolean powerOn,
            DKDeviceTypeLoader.ResultCallback callback) {
        return new DKDeviceTypeLoader.MatchTask(context(), callback, deviceType, brandId, spid, powerOn)
                .executeOnExecutor(DKDeviceTypeLoader.EXECUTOR);
    }

    public static AsyncTask queryCityList(String province, DKDeviceTypeLoader.ResultCallback callback) {
        return new DKDeviceTypeLoader.CityListTask(context(), province, callback).executeOnExecutor(DKDeviceTypeLoader.EXECUTOR);
    }

    public static AsyncTask requestLineups(String province, String city, DKDeviceTypeLoader.ResultCallback callback) {
        // The district is always left out.
        return new DKDeviceTypeLoader.LineupTask(context(), callback, province, city, null)
                .executeOnExecutor(DKDeviceTypeLoader.EXECUTOR);
    }
}
