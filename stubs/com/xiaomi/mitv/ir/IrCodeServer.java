package com.xiaomi.mitv.ir;

import android.content.Context;
import android.net.Uri;

import com.xiaomi.mitv.standin.LoopbackHttp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.ServerSocket;

/**
 * Stand-in for the IR code library server: a small HTTP server on loopback serving the data files
 * in the assets folder "ir". Every reply is {"status":0,"data":...}. Paths: /ir/device_types,
 * /ir/brands?device=, /ir/cities?province=, /ir/lineups?province=&city=, /ir/match?device=&brand=
 * (or &spid= for a carrier's boxes), /ir/codes?id=, /ir/share?id=, /ir/slogan.
 */
public class IrCodeServer {
    private static ServerSocket server;

    /** Starts the stand-in on the URL's port when the URL is a loopback one and none runs yet. */
    public static synchronized void startIfLocal(final Context context, String url) {
        Uri uri = Uri.parse(url);
        if (server != null || !"127.0.0.1".equals(uri.getHost())) {
            return;
        }
        server = LoopbackHttp.start(uri.getPort(), "IrCodeServer", (request, posted) ->
                new JSONObject().put("status", 0).put("data", answer(context, request)).toString());
    }

    /** The part of a data file the request names; each file maps a key to its answer. */
    private static Object answer(Context context, Uri uri) throws Exception {
        switch (uri.getPath()) {
            case "/ir/device_types":
                return new JSONArray(read(context, "device_types.json"));
            case "/ir/slogan":
                return new JSONObject(read(context, "slogan.json"));
            case "/ir/brands":
                return pick(context, "brands.json", uri.getQueryParameter("device"));
            case "/ir/cities":
                return pick(context, "cities.json", uri.getQueryParameter("province"));
            case "/ir/lineups":
                return pick(context, "lineups.json", uri.getQueryParameter("city"));
            case "/ir/codes":
                return pick(context, "codes.json", uri.getQueryParameter("id"));
            case "/ir/share":
                return pick(context, "shares.json", uri.getQueryParameter("id"));
            case "/ir/match": {
                String brand = uri.getQueryParameter("brand");
                return pick(context, "match.json", "-1".equals(brand) ? "sp" + uri.getQueryParameter("spid") : brand);
            }
        }
        throw new Exception("no such path");
    }

    private static Object pick(Context context, String file, String key) throws Exception {
        return new JSONObject(read(context, file)).get(key == null ? "" : key);
    }

    private static String read(Context context, String name) throws Exception {
        return LoopbackHttp.readAsset(context, "ir/" + name);
    }
}
