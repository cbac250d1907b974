/*
 * Runs a minimal HTTP server that lets a TV fetch files from the phone. start binds a
 * ServerSocket, publishes its port for UrlHelper and accepts connections on a background thread,
 * and each connection is answered by serve on a thread of its own. stop closes the socket, which
 * ends the accept loop. A requested name is served only when the URL map holds it or share
 * registered it earlier, so share or setUrlMap must run before the TV asks for the file.
 */
package com.evlerio.airkan.http;

import android.net.Uri;

import com.evlerio.log.Logger;
import com.evlerio.net.NetSettings;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The phone's HTTP file server: answers GET /name with the local file that name stands for (a
 * name of the URL map, else the encoded path that formatUrl handed out), 404 when there is no
 * such file. Its port is the setting "phone_http_port" (0: a free port).
 */
final class HttpSession {
    /**
     * Read by UrlHelper.formatUrl; it holds 0 until start has bound the socket.
     */
    static int port;
    private static ServerSocket server;
    private static Map<String, String> urlMap = new HashMap<String, String>();
    private static final Set<String> shared = Collections.synchronizedSet(new HashSet<String>());

    static synchronized void start() {
        try {
            // A setting of 0 lets the system pick a free port, which getLocalPort then reports.
            server = new ServerSocket(NetSettings.getInt(XMRCApplication.getInstance(), "phone_http_port", 0));
            port = server.getLocalPort();
            // The thread captures this socket, so a later start that replaces server does not
            // affect this loop.
            final ServerSocket s = server;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            // accept blocks until a connection arrives; once stop closes the
                            // socket it throws, and the catch below ends the loop.
                            final Socket c = s.accept();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    serve(c);
                                }
                            }).start();
                        }
                    } catch (Exception e) {
                        Logger.debug("HttpSession", "server closed");
                    }
                }
            }).start();
        } catch (Exception e) {
            Logger.error("HttpSession", "start failed", e);
        }
    }

    static synchronized void stop() {
        try {
            // Before any start, server is null; the resulting exception is caught and logged like
            // any failure to close.
            server.close();
        } catch (Exception e) {
            Logger.debug("HttpSession", "stop: " + e);
        }
    }

    static void share(String path) {
        shared.add(path);
    }

    static void setUrlMap(Map<String, String> map) {
        // Replaces the whole map; names in it take priority over shared paths.
        urlMap = map;
    }

    private static void serve(Socket c) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
            // The request line looks like "GET /name HTTP/1.1", so request[1] is the path; a
            // connection closed before any line makes readLine return null, and the handler below
            // logs the exception.
            String[] request = in.readLine().split(" ");
            // Header lines are read up to the blank line and discarded.
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                // headers
            }
            // Dropping the leading slash and decoding turns "/%2Fsdcard%2Fa.mp4" into
            // "/sdcard/a.mp4", the raw path that formatUrl encoded.
            String name = Uri.decode(request[1].substring(1));
            // A name that is neither mapped nor shared gives "", which is no file, so the answer
            // is 404.
            String path = urlMap.containsKey(name) ? urlMap.get(name) : shared.contains(name) ? name : "";
            File file = new File(path.startsWith("file://") ? path.substring(7) : path);
            OutputStream out = c.getOutputStream();
            if (!file.isFile()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
            } else {
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + file.length() + "\r\n\r\n").getBytes("UTF-8"));
                InputStream f = new FileInputStream(file);
                byte[] buf = new byte[8192];
                // read returns -1 at end of file, which stops the copy; the whole file is sent, so
                // the body matches Content-Length.
                for (int n; (n = f.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                f.close();
            }
            out.flush();
            c.close();
        } catch (Exception e) {
            Logger.debug("HttpSession", "request failed: " + e);
        }
    }
}
