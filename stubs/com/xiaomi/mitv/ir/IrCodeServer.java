package com.xiaomi.mitv.ir;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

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
        try {
            server = new ServerSocket(uri.getPort(), 8, InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) {
            e.printStackTrace(); // already listening (another run) or port taken
            return;
        }
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(context, s)).start();
                } catch (Exception e) {
                    return;
                }
            }
        }, "IrCodeServer");
        t.setDaemon(true);
        t.start();
    }

    private static void serve(Context context, Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            Uri uri = Uri.parse(in.readLine().split(" ")[1]);
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                // headers: not used
            }
            String body;
            int code = 200;
            try {
                body = new JSONObject().put("status", 0).put("data", answer(context, uri)).toString();
            } catch (Exception e) {
                code = 404;
                body = "{\"status\":404}";
            }
            byte[] bytes = body.getBytes("UTF-8");
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.0 " + code + " X\r\nContent-Type: application/json\r\nContent-Length: "
                    + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            out.write(bytes);
            out.flush();
            s.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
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
        InputStream in = context.getAssets().open("ir/" + name);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            data.write(buf, 0, n);
        }
        in.close();
        return data.toString("UTF-8");
    }
}
