package com.evlerio.tv;

import com.sun.net.httpserver.HttpExchange;
import com.xiaomi.mitv.standin.LoopbackHttp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the app side of a TV: its HTTP controller, on the HTTP service of a {@link TvStandIn}
 * (setting "tv_http_port", 6095 in the code). It starts with the apps of the data file
 * tv-standin/apps.json of the assets ("installed": the TV's apps; "store": the apps its store can install, by id)
 * and answers /controller?action= getinstalledpackages (the apps), getinstalledapp (their icons),
 * installapp (progress, then status 7 code 17, and the app is installed; code 1 for an unknown
 * id), openapp, installapk (a POSTed APK file, kept in uploads), play (a video URL: the TV fetches
 * it, see played), start/stopscreenrecorder (the stop answers the recording's name, whose bytes
 * GET /screenrecorder?action=getfile&name= gives), getvolume and setvolume&volume=N (both answer the
 * TV's volume, see volume). Every request is recorded.
 */
public class TvAppStandIn {
    /** "action?query" of every request, e.g. "openapp?package=com.a&activity=". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** "name:bytes" of every APK uploaded. */
    public final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
    /** "url:bytes" of every video the TV was told to play, as fetched from that URL. */
    public final List<String> played = Collections.synchronizedList(new ArrayList<String>());
    /** The screen recorder's file and its bytes. */
    public static final String RECORDING = "screen_record_1.mp4";
    public static final byte[] RECORDING_BYTES = "a screen recording".getBytes(StandardCharsets.UTF_8);
    public JSONArray installed;
    /** The TV's volume. */
    public volatile int volume = 30;
    private JSONObject store;

    /** Answers /controller on the TV's HTTP service; it stops with the TV. */
    public TvAppStandIn start(TvStandIn tv) throws Exception {
        JSONObject apps = new JSONObject(LoopbackHttp.readAsset(tv.context, "tv-standin/apps.json"));
        installed = apps.getJSONArray("installed");
        store = apps.getJSONObject("store");
        tv.http.createContext("/controller", this::handle);
        tv.http.createContext("/screenrecorder", ex -> {
            requests.add("screenrecorder?" + ex.getRequestURI().getQuery());
            boolean ok = RECORDING.equals(param(ex.getRequestURI().getRawQuery(), "name"));
            ex.sendResponseHeaders(ok ? 200 : 404, ok ? RECORDING_BYTES.length : -1);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(ok ? RECORDING_BYTES : new byte[0]);
            }
        });
        return this;
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        String query = ex.getRequestURI().getRawQuery();
        String action = param(query, "action");
        requests.add(action + "?" + ex.getRequestURI().getQuery().replaceFirst("action=[^&]*&?", ""));
        List<String> lines = new ArrayList<>();
        try {
            if ("getinstalledpackages".equals(action)) {
                lines.add(installed.toString());
            } else if ("getinstalledapp".equals(action)) {
                JSONArray icons = new JSONArray();
                for (int i = 0; i < installed.length(); i++) {
                    JSONObject app = installed.getJSONObject(i);
                    icons.put(new JSONObject().put("PackageName", app.getString("package")).put("IconURL", app.optString("icon")));
                }
                lines.add(new JSONObject().put("status", 0).put("data", new JSONObject().put("AppInfo", icons)).toString());
            } else if ("installapp".equals(action)) {
                JSONObject app = store.optJSONObject(param(query, "id"));
                if (app == null) {
                    lines.add("{\"status\":7,\"code\":1}");
                } else {
                    lines.add("{\"status\":3,\"progress\":50,\"total\":100}");
                    lines.add("{\"status\":3,\"progress\":100,\"total\":100}");
                    lines.add("{\"status\":7,\"code\":17}");
                    installed.put(app);
                }
            } else if ("play".equals(action)) {
                String url = param(query, "url");
                played.add(url + ":" + read(new java.net.URL(url).openStream()).length());
                lines.add("{\"status\":0}");
            } else if ("stopscreenrecorder".equals(action)) {
                lines.add("{\"status\":0,\"data\":{\"file\":\"" + RECORDING + "\"}}");
            } else if ("getvolume".equals(action)) {
                lines.add("{\"status\":0,\"volume\":" + volume + "}");
            } else if ("setvolume".equals(action)) {
                volume = Integer.parseInt(param(query, "volume"));
                lines.add("{\"status\":0,\"volume\":" + volume + "}");
            } else if ("installapk".equals(action)) {
                uploads.add(param(query, "name") + ":" + read(ex.getRequestBody()).length());
                lines.add("{\"status\":0}");
            } else {
                lines.add("{\"status\":0}");
            }
        } catch (Exception e) {
            lines.add("{\"status\":1}");
        }
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        for (String line : lines) {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
        out.close();
    }

    private static String param(String query, String name) throws java.io.IOException {
        for (String kv : query.split("&")) {
            if (kv.startsWith(name + "=")) {
                return java.net.URLDecoder.decode(kv.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("ISO-8859-1");
    }
}
