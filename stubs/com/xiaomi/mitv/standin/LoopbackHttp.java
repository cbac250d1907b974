package com.xiaomi.mitv.standin;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The HTTP part shared by the server stand-ins (IR code library, TV guide, dynamic blocks,
 * assistant's store and videos): a plain HTTP/1.0 server on a loopback port that answers each
 * request with the JSON its answer gives (or, for bytes, those bytes as they are), or 404
 * {"status":404} when the answer throws; and the reading of their data files from the assets.
 */
public final class LoopbackHttp {

    /** Gives the body for a request, JSON text or bytes: its path and query, and the posted body (empty for a GET). */
    public interface Answer {
        Object answer(Uri uri, byte[] posted) throws Exception;
    }

    private LoopbackHttp() {
    }

    /** Listens on the port of 127.0.0.1, each connection on its own thread; null when the port is taken. */
    public static ServerSocket start(int port, String name, final Answer answer) {
        final ServerSocket server;
        try {
            server = new ServerSocket(port, 8, InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) {
            e.printStackTrace(); // already listening (another run) or port taken
            return null;
        }
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(s, answer)).start();
                } catch (Exception e) {
                    return;
                }
            }
        }, name);
        t.setDaemon(true);
        t.start();
        return server;
    }

    private static void serve(Socket s, Answer answer) {
        try {
            // Header lines as bytes (ISO-8859-1, as HTTP has them), so the body stays in the stream.
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            String[] request = in.readLine().split(" ");
            int length = 0;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            byte[] posted = new byte[length];
            in.readFully(posted);
            Object body;
            int code = 200;
            try {
                body = answer.answer(Uri.parse(request[1]), posted);
            } catch (Exception e) {
                code = 404;
                body = "{\"status\":404}";
            }
            boolean json = !(body instanceof byte[]);
            byte[] bytes = json ? body.toString().getBytes("UTF-8") : (byte[]) body;
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.0 " + code + " X\r\nContent-Type: " + (json ? "application/json" : "application/octet-stream")
                    + "\r\nContent-Length: "
                    + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            out.write(bytes);
            out.flush();
            s.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A data file of the assets, as text. */
    public static String readAsset(Context context, String name) throws Exception {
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
