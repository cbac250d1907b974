package com.evlerio.tv;

import android.content.Context;

import com.evlerio.remotecontroller.packet.Packet;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a TV on the network, on loopback. Each of its ports is a free one, written into the
 * app's setting for it, so the app finds this TV. It answers the TV search (UDP, setting
 * "tv_find_address"): a query names a service type, the answer is "type port" for each type it
 * serves ("_rc._tcp.local.", and those its faces add, see {@link #serve}); accepts the
 * remote-control connection (setting "tv_rc_port", 6091 in the code): a verify frame gets its
 * metadata JSON, a connect frame a session, and then every key, motion, scroll, text, control and
 * video packet is recorded; answers the reachability probe (TCP, setting "tv_probe_port"); records
 * the game pad's control messages (TCP, setting "tv_pad_port") and the Wake-on-LAN packets (UDP,
 * setting "wol_address"); its HTTP service (setting "tv_http_port", 6095 in the code) gives its
 * screen picture at GET /screenshot (its screen recorder, setting "tv_recorder_port", 9095 in the
 * code, answers on the same service), and carries the app requests of {@link TvAppStandIn}.
 * {@link TvMediaStandIn} adds its media side. {@link #stop} stops the TV with all its faces.
 */
public class TvStandIn {
    private static final String[] KINDS = {"", "connect", "verify", "video", "key", "ime", "motion", "scroll",
            "control", "text"};
    /** The TV's screen as its HTTP service gives it: a 16x9 picture (PNG). */
    public static final byte[] SCREEN = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAJCAIAAAC0SDtlAAAAFElEQVR4nGNQSDhAEmIY1TAoNAAAur+0AW7IXRwAAAAASUVORK5CYII=");
    public final String name;
    public final String mac;
    /** "kind:payload" of every packet received, e.g. "key:0,24,". */
    public final List<String> packets = Collections.synchronizedList(new ArrayList<String>());
    /** The game pad's control messages, e.g. "abs-xy:128:255". */
    public final List<String> padMessages = Collections.synchronizedList(new ArrayList<String>());
    /** The Wake-on-LAN packets received. */
    public final List<byte[]> wolPackets = Collections.synchronizedList(new ArrayList<byte[]>());
    /** The port of each service type the TV answers the search for. */
    private final Map<String, Integer> services = Collections.synchronizedMap(new HashMap<String, Integer>());
    private final List<Closeable> open = new ArrayList<>();
    private final InetAddress lo;
    /** The TV's HTTP service; its faces add their paths. */
    HttpServer http;
    /** The app context it was started with (its settings and assets). */
    Context context;

    public TvStandIn(String name, String mac) throws IOException {
        this.name = name;
        this.mac = mac;
        this.lo = InetAddress.getByName("127.0.0.1");
    }

    /** Starts on free ports, written into the app's settings. */
    public TvStandIn start(Context context) throws IOException {
        this.context = context;
        final ServerSocket rc = server(context, "tv_rc_port");
        serve("_rc._tcp.local.", rc.getLocalPort());
        final ServerSocket probe = server(context, "tv_probe_port");
        final ServerSocket pad = server(context, "tv_pad_port");
        final DatagramSocket find = datagram(context, "tv_find_address");
        final DatagramSocket wol = datagram(context, "wol_address");
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        setting(context, "tv_http_port", String.valueOf(http.getAddress().getPort()));
        setting(context, "tv_recorder_port", String.valueOf(http.getAddress().getPort()));
        http.createContext("/screenshot", ex -> {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, SCREEN.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(SCREEN);
            }
        });
        http.start();
        keep((Closeable) () -> http.stop(0));
        loop(() -> {
            Socket s = keep(rc.accept());
            thread(() -> serve(s));
        });
        loop(() -> probe.accept().close());
        loop(() -> {
            Socket s = keep(pad.accept());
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
            String type = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim();
            Integer port = services.get(type);
            if (port != null) {
                byte[] answer = (type + " " + port).getBytes(StandardCharsets.UTF_8);
                find.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
            }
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

    /** Answers the search for the service type with the port. */
    void serve(String type, int port) {
        services.put(type, port);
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
        return received(packets, kind);
    }

    static List<String> received(List<String> all, String kind) {
        List<String> out = new ArrayList<>();
        synchronized (all) {
            for (String p : all) {
                if (p.startsWith(kind + ":")) {
                    out.add(p.substring(kind.length() + 1));
                }
            }
        }
        return out;
    }

    /** Stops the TV: every port and connection of it and its faces. */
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

    private static void setting(Context context, String key, String value) {
        context.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** A server socket on a free port, written into the setting. */
    ServerSocket server(Context context, String key) throws IOException {
        ServerSocket s = keep(new ServerSocket(0, 50, lo));
        setting(context, key, String.valueOf(s.getLocalPort()));
        return s;
    }

    /** A datagram socket on a free port, written as "127.0.0.1:port" into the setting. */
    private DatagramSocket datagram(Context context, String key) throws IOException {
        DatagramSocket s = keep(new DatagramSocket(0, lo));
        setting(context, key, "127.0.0.1:" + s.getLocalPort());
        return s;
    }

    /** Closed when the TV stops. */
    <T extends Closeable> T keep(T c) {
        synchronized (open) {
            open.add(c);
        }
        return c;
    }

    interface Body {
        void run() throws Exception;
    }

    static void thread(Body body) {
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

    static void loop(Body body) {
        thread(() -> {
            while (true) {
                body.run();
            }
        });
    }
}
