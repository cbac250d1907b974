package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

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
        }, "DataServer");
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
            String name = "host" + uri.getPath();
            for (String key : new String[] {"id", "page_num"}) {
                String v = uri.getQueryParameter(key);
                if (v != null && !v.isEmpty()) {
                    name += "_" + v;
                }
            }
            String body;
            int code = 200;
            try {
                body = read(context, name + ".json");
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

    private static String read(Context context, String name) throws Exception {
        InputStream in = context.getAssets().open(name);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            data.write(buf, 0, n);
        }
        in.close();
        return data.toString("UTF-8");
    }
}
