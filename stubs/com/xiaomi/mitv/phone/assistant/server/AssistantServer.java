package com.xiaomi.mitv.phone.assistant.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands for the assistant's app store and video server: an HTTP server on loopback that answers
 * GET path?a=x&b=y with the data file assistant-server/path_x_y.json of the class path, else
 * assistant-server/path.json (404 without either), and records each request (path?query). Its host:port goes into the setting
 * ServerRequest.SERVER_HOST.
 */
public final class AssistantServer implements HttpHandler {
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public AssistantServer() throws java.io.IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String getHost() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(ex.getRequestURI().toString());
        ClassLoader loader = AssistantServer.class.getClassLoader();
        StringBuilder name = new StringBuilder("assistant-server" + path);
        String query = ex.getRequestURI().getRawQuery();
        InputStream in = null;
        if (query != null) {
            for (String kv : query.split("&")) {
                name.append('_').append(URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
            }
            in = loader.getResourceAsStream(name + ".json");
        }
        if (in == null) {
            in = loader.getResourceAsStream("assistant-server" + path + ".json");
        }
        byte[] body = new byte[0];
        if (in != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            body = out.toByteArray();
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(in != null ? 200 : 404, in != null ? body.length : -1);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
