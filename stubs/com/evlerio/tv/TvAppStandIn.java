package com.evlerio.tv;

import android.content.Context;

import com.evlerio.net.NetSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the app side of a TV, on loopback: its HTTP controller (port of the setting
 * "tv_http_port", 6095 in the code). It starts with the apps of the data file tv-standin/apps.json
 * of the class path ("installed": the TV's apps; "store": the apps its store can install, by id)
 * and answers /controller?action= getinstalledpackages (the apps), getinstalledapp (their icons),
 * installapp (progress, then status 7 code 17, and the app is installed; code 1 for an unknown
 * id), openapp, and installapk (a POSTed APK file, kept in uploads). Every request is recorded.
 */
public class TvAppStandIn {
    /** "action?query" of every request, e.g. "openapp?package=com.a&activity=". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** "name:bytes" of every APK uploaded. */
    public final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
    public final JSONArray installed;
    private final JSONObject store;
    private HttpServer server;

    public TvAppStandIn() throws Exception {
        JSONObject apps = new JSONObject(read(TvAppStandIn.class.getClassLoader().getResourceAsStream("tv-standin/apps.json")));
        installed = apps.getJSONArray("installed");
        store = apps.getJSONObject("store");
    }

    public TvAppStandIn start(Context context) throws Exception {
        int port = NetSettings.getInt(context, "tv_http_port", 6095);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/controller", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        String query = ex.getRequestURI().getQuery();
        String action = param(query, "action");
        requests.add(action + "?" + query.replaceFirst("action=[^&]*&?", ""));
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
