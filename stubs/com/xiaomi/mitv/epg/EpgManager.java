package com.xiaomi.mitv.epg;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the TV-guide SDK's manager: fetches guide data from the guide server and keeps the
 * replies in memory. The server's base URL is the setting {@link #KEY_SERVER} in the preferences
 * file "app_config"; a loopback URL is served by the local stand-in {@link GuideServer}.
 */
public class EpgManager {
    public static final String KEY_SERVER = "epg_server_url";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8906";

    public interface OnDataUpdated {
        void onDataUpdated(Object data);
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    protected final Context context;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> cache = new HashMap<String, String>();
    private String lineupId;

    public EpgManager(Context context) {
        this.context = context.getApplicationContext();
        GuideServer.startIfLocal(this.context, getServerUrl());
    }

    public String getServerUrl() {
        return context.getSharedPreferences("app_config", Context.MODE_PRIVATE)
                .getString(KEY_SERVER, DEFAULT_SERVER);
    }

    public String getLineupId() {
        return lineupId;
    }

    public void setLineupId(String lineupId) {
        this.lineupId = lineupId;
        clearCache();
    }

    public synchronized void clearCache() {
        cache.clear();
    }

    /**
     * GETs path (with the lineup added to its query) from the guide server in the background. The
     * reply's "data" member, parsed as type, reaches the listener on the main thread; a failed
     * request gives null. With useCache a reply kept from an earlier request is used.
     */
    public void request(final String path, final Type type, final boolean useCache,
            final OnDataUpdated listener) {
        EXECUTOR.execute(() -> {
            Object result = null;
            try {
                String body;
                synchronized (EpgManager.this) {
                    body = useCache ? cache.get(path) : null;
                }
                if (body == null) {
                    body = fetch(path);
                    synchronized (EpgManager.this) {
                        cache.put(path, body);
                    }
                }
                JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                if (json.get("status").getAsInt() == 0) {
                    result = new Gson().fromJson(json.get("data"), type);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Object data = result;
            handler.post(() -> listener.onDataUpdated(data));
        });
    }

    private String fetch(String path) throws Exception {
        Uri.Builder uri = Uri.parse(getServerUrl() + path).buildUpon();
        if (lineupId != null) {
            uri.appendQueryParameter("lineup", lineupId);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != 200) {
                throw new Exception("HTTP " + conn.getResponseCode() + " for " + path);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
