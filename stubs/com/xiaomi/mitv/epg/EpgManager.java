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

    /** How an API path uses kept replies: flag 1 reads them, flag 32 fetches anew. */
    public static class CachePolicy {
        public final int flags;
        public final long interval;

        public CachePolicy(int flags, long interval) {
            this.flags = flags;
            this.interval = interval;
        }
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    protected final Context context;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> cache = new HashMap<String, String>();
    private final Map<String, CachePolicy> policies = new HashMap<String, CachePolicy>();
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

    /** The path's policy; a path without one reads kept replies for an hour. */
    public CachePolicy getApiCachePolicy(String path) {
        CachePolicy policy = policies.get(path);
        return policy != null ? policy : new CachePolicy(1, 3600);
    }

    public void setApiCachePolicy(String path, CachePolicy policy) {
        policies.put(path, policy);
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
        post(path, null, type, useCache, listener);
    }

    /** As request, POSTing the JSON body when it is not null (a reply to a POST is never kept). */
    public void post(final String path, final String posted, final Type type, final boolean useCache,
            final OnDataUpdated listener) {
        EXECUTOR.execute(() -> {
            Object result = null;
            try {
                String body;
                synchronized (EpgManager.this) {
                    body = useCache ? cache.get(path) : null;
                }
                if (body == null) {
                    body = fetch(path, posted);
                    synchronized (EpgManager.this) {
                        if (posted == null) {
                            cache.put(path, body);
                        }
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

    private String fetch(String path, String posted) throws Exception {
        Uri.Builder uri = Uri.parse(getServerUrl() + path).buildUpon();
        if (lineupId != null) {
            uri.appendQueryParameter("lineup", lineupId);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        try {
            if (posted != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.getOutputStream().write(posted.getBytes("UTF-8"));
            }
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
