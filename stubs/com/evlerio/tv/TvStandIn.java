package com.evlerio.tv;

import android.content.Context;

import com.evlerio.net.NetSettings;
import com.evlerio.remotecontroller.packet.Packet;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a TV on the network, on loopback. It answers the TV search (UDP, the port of the
 * setting "tv_find_address") with its remote-control port; accepts the remote-control connection on
 * that port (setting "tv_rc_port", 6091 in the code): a verify frame gets its metadata JSON, a
 * connect frame a session, and then every key, motion, scroll, text, control and video packet is
 * recorded; answers the reachability probe (TCP 6088, setting "tv_probe_port"); records the game
 * pad's control messages (TCP 6093, setting "tv_pad_port") and the Wake-on-LAN packets sent to the port of the setting "wol_address"; on demand
 * ({@link #serveScreen}) gives its screen picture for the projection.
 */
public class TvStandIn {
    private static final String[] KINDS = {"", "connect", "verify", "video", "key", "ime", "motion", "scroll",
            "control", "text"};
    public final String name;
    public final String mac;
    /** "kind:payload" of every packet received, e.g. "key:0,24,". */
    public final List<String> packets = Collections.synchronizedList(new ArrayList<String>());
    /** The game pad's control messages, e.g. "abs-xy:128:255". */
    public final List<String> padMessages = Collections.synchronizedList(new ArrayList<String>());
    /** The Wake-on-LAN packets received. */
    public final List<byte[]> wolPackets = Collections.synchronizedList(new ArrayList<byte[]>());
    private final List<Closeable> open = new ArrayList<>();
    private final InetAddress lo;
    private int rcPort;

    public TvStandIn(String name, String mac) throws IOException {
        this.name = name;
        this.mac = mac;
        this.lo = InetAddress.getByName("127.0.0.1");
    }

    /** Starts on the ports of the app's settings. */
    public TvStandIn start(Context context) throws IOException {
        rcPort = NetSettings.getInt(context, "tv_rc_port", 6091);
        final ServerSocket rc = server(rcPort);
        final ServerSocket probe = server(NetSettings.getInt(context, "tv_probe_port", 6088));
        final ServerSocket pad = server(NetSettings.getInt(context, "tv_pad_port", 6093));
        final DatagramSocket find = datagram(port(context, "tv_find_address", "255.255.255.255:6087"));
        final DatagramSocket wol = datagram(port(context, "wol_address", "255.255.255.255:40000"));
        loop(() -> {
            Socket s = rc.accept();
            thread(() -> serve(s));
        });
        loop(() -> probe.accept().close());
        loop(() -> {
            Socket s = pad.accept();
            thread(() -> {
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    byte[] b = new byte[in.readInt()];
                    in.readFully(b);
                    padMessages.add(new String(b, StandardCharsets.UTF_8));
                }
            });
        });
        loop(() -> {
            DatagramPacket p = new DatagramPacket(new byte[256], 256);
            find.receive(p);
            byte[] answer = String.valueOf(rcPort).getBytes(StandardCharsets.UTF_8);
            find.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
        });
        loop(() -> {
            DatagramPacket p = new DatagramPacket(new byte[256], 256);
            wol.receive(p);
            byte[] b = new byte[p.getLength()];
            System.arraycopy(p.getData(), 0, b, 0, b.length);
            wolPackets.add(b);
        });
        return this;
    }

    /** The TV's screen as its HTTP service gives it: a 16x9 picture (PNG). */
    public static final byte[] SCREEN = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAJCAIAAAC0SDtlAAAAFElEQVR4nGNQSDhAEmIY1TAoNAAAur+0AW7IXRwAAAAASUVORK5CYII=");

    /**
     * Starts the TV's HTTP face for the projection: GET /screenshot on the port of the setting
     * "tv_http_port" (6095) answers {@link #SCREEN}. Kept apart from start, as the app requests
     * on that port have a stand-in of their own.
     */
    public TvStandIn serveScreen(Context context) throws IOException {
        final ServerSocket http = server(NetSettings.getInt(context, "tv_http_port", 6095));
        loop(() -> {
            Socket s = http.accept();
            thread(() -> {
                try (Socket c = s) {
                    java.io.BufferedReader in = new java.io.BufferedReader(
                            new java.io.InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
                    boolean screen = in.readLine().startsWith("GET /screenshot");
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        // headers
                    }
                    byte[] body = screen ? SCREEN : new byte[0];
                    c.getOutputStream().write(((screen ? "HTTP/1.0 200 OK" : "HTTP/1.0 404 Not Found")
                            + "\r\nContent-Type: image/png\r\nContent-Length: " + body.length + "\r\n\r\n")
                            .getBytes(StandardCharsets.UTF_8));
                    c.getOutputStream().write(body);
                }
            });
        });
        return this;
    }

    /** The metadata the TV announces. */
    public String metadata() {
        try {
            return new JSONObject().put("name", name).put("mac", mac).put("deviceId", mac).put("platform", 600)
                    .put("version", "1.0").put("status", 1).put("screenWidth", 1920).put("screenHeight", 1080)
                    .toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(Socket s) throws IOException {
        synchronized (open) {
            open.add(s);
        }
        DataInputStream in = new DataInputStream(s.getInputStream());
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        while (true) {
            String[] frame = Packet.read(in);
            int tag = Integer.parseInt(frame[0]);
            if (tag == 2) {
                Packet.write(out, (byte) 2, metadata().getBytes(StandardCharsets.UTF_8));
            } else if (tag == 1) {
                Packet.write(out, (byte) 1, "1".getBytes(StandardCharsets.UTF_8));
            } else {
                packets.add((tag < KINDS.length ? KINDS[tag] : String.valueOf(tag)) + ":" + frame[1]);
            }
        }
    }

    /** The packets of one kind, payloads only. */
    public List<String> received(String kind) {
        List<String> out = new ArrayList<>();
        synchronized (packets) {
            for (String p : packets) {
                if (p.startsWith(kind + ":")) {
                    out.add(p.substring(kind.length() + 1));
                }
            }
        }
        return out;
    }

    public void stop() {
        synchronized (open) {
            for (Closeable c : open) {
                try {
                    c.close();
                } catch (IOException ignored) {
                    // closing anyway
                }
            }
            open.clear();
        }
    }

    private static int port(Context context, String key, String def) {
        String v = NetSettings.get(context, key, def);
        return Integer.parseInt(v.substring(v.lastIndexOf(':') + 1));
    }

    private ServerSocket server(int port) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new java.net.InetSocketAddress(lo, port));
        synchronized (open) {
            open.add(s);
        }
        return s;
    }

    private DatagramSocket datagram(int port) throws IOException {
        DatagramSocket s = new DatagramSocket(port, lo);
        synchronized (open) {
            open.add(s);
        }
        return s;
    }

    private interface Body {
        void run() throws Exception;
    }

    private static void thread(Body body) {
        Thread t = new Thread(() -> {
            try {
                body.run();
            } catch (Exception e) {
                // connection or socket closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static void loop(Body body) {
        thread(() -> {
            while (true) {
                body.run();
            }
        });
    }
}
