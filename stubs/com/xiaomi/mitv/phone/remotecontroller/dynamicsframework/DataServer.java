package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework;

import android.content.Context;
import android.net.Uri;

import com.xiaomi.mitv.standin.LoopbackHttp;

import java.net.ServerSocket;

/**
 * Stand-in for the dynamic-block server and the shared-remotes server: a small HTTP server on
 * loopback answering each GET with a data file of the assets folder "host", named after the
 * path, then "_" + the query's id and "_" + its page_num when given (/df/list?id=7&page_num=2
 * is host/df/list_7_2.json; /df/home is host/df/home.json; /share/nearby is
 * host/share/nearby.json). A path with no file gets 404.
 */
public class DataServer {
    private static ServerSocket server;

    /** Starts the stand-in on the URL's port when the URL is a loopback one and none runs yet. */
    public static synchronized void startIfLocal(final Context context, String url) {
        Uri uri = Uri.parse(url);
        if (server != null || !"127.0.0.1".equals(uri.getHost())) {
            return;
        }
        server = LoopbackHttp.start(uri.getPort(), "DataServer", (request, posted) -> {
            String name = "host" + request.getPath();
            for (String key : new String[] {"id", "page_num"}) {
                String v = request.getQueryParameter(key);
                if (v != null && !v.isEmpty()) {
                    name += "_" + v;
                }
            }
            return LoopbackHttp.readAsset(context, name + ".json");
        });
    }
}
