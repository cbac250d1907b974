/*
 * Each instance runs a looper on which connect queues open(); open makes the TCP session, stores
 * its socket and stream, and starts a Reader thread for incoming frames. The newest instance sits
 * in a static field so the static send and disconnect reach it, and one static callback is told
 * connect results and IME control frames. close() is synchronized and called from the looper, the
 * Reader and other threads; it resets the state and session handle whether or not a socket is
 * open.
 */
package com.evlerio.phone.remotecontroller;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.evlerio.airkan.common.ClientState;
import com.evlerio.log.Logger;
import com.evlerio.net.NetSettings;
import com.evlerio.remotecontroller.packet.Packet;
import com.evlerio.remotecontroller.phone.aidl.IRCServiceCallback;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The remote-control connection to one TV (TCP, framed by {@link Packet}): connects and
 * authenticates on its own looper, reads what the TV sends, and sends the packets of the service.
 * status.state is 2 while the session works.
 */
public class ClientThread extends Thread {
    private static final byte TAG_CONNECT = 1;
    private static final byte TAG_IME = 5;
    /**
     * Static, so every instance reports to the same callback; setCallback replaces it.
     */
    private static IRCServiceCallback callback;
    private static ClientThread current;

    private final RCClientService service;
    public volatile Handler handler;
    public final ClientState status = new ClientState();
    private Socket socket;
    private DataOutputStream out;

    public ClientThread(RCClientService service) {
        this.service = service;
        // Constructing another instance redirects the static send and disconnect to it.
        current = this;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler();
        Looper.loop();
    }

    /** Event 1 stops the session. */
    public void postEvent(int event) {
        if (event == 1) {
            close();
        }
    }

    /** Ends the thread's looper and the session. */
    public class ShutdownTask implements Runnable {
        @Override
        public void run() {
            close();
            // myLooper is the running thread's looper, so this task has to be posted to this
            // thread's handler to quit it.
            Looper.myLooper().quit();
        }
    }

    public int connect(String account, String name, String ip) {
        return connect(account, name, ip, NetSettings.getInt(service, "tv_rc_port", 6091));
    }

    /** Connects on the thread's looper; the result reaches the callback's onConnectStatus. */
    public int connect(final String account, final String name, final String ip, int port) {
        // The stored setting wins over the port argument: with "tv_rc_port" unset, port 7000 stays
        // 7000; with it set, 7000 is ignored.
        final int tvPort = NetSettings.getInt(service, "tv_rc_port", port);
        // Spins until run() has created the handler, so the thread must already be started or this
        // never returns.
        while (handler == null) {
            Thread.yield();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                open(name, ip, tvPort);
            }
        });
        // Always 0; the outcome arrives later through onConnectStatus.
        return 0;
    }

    void open(String name, String ip, int port) {
        // Drops any earlier session first, so one instance never holds two sockets.
        close();
        int code;
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(ip, port), 3000);
            DataOutputStream o = new DataOutputStream(s.getOutputStream());
            DataInputStream in = new DataInputStream(s.getInputStream());
            // The handshake sends the name as UTF-8 and takes the reply's second field as the
            // session id; a reply whose id isn't a number is reported as -4, like a network
            // failure.
            Packet.write(o, TAG_CONNECT, String.valueOf(name).getBytes(StandardCharsets.UTF_8));
            String[] reply = Packet.read(in);
            // Published under the lock close() takes, so a concurrent close sees either no socket
            // or both fields.
            synchronized (this) {
                socket = s;
                out = o;
            }
            status.sessionId = Integer.parseInt(reply[1]);
            SessionHandle.handle = status.sessionId;
            status.state = 2;
            code = 0;
            new Reader(in, s).start();
        } catch (IOException | RuntimeException e) {
            Logger.error("RCClientThread", "connect " + ip + ":" + port + " failed: " + e);
            code = -4;
        }
        report(status.sessionId, code);
    }

    /** Reads what the TV sends until the connection ends. */
    private final class Reader extends Thread {
        private final DataInputStream in;
        private final Socket s;

        Reader(DataInputStream in, Socket s) {
            this.in = in;
            this.s = s;
        }

        @Override
        public void run() {
            try {
                while (true) {
                    String[] frame = Packet.read(in);
                    IRCServiceCallback cb = callback;
                    if (Byte.parseByte(frame[0]) == TAG_IME && cb != null) {
                        // Splits at the first comma only: "3,a,b" gives code 3 and text "a,b", and
                        // "3" gives text "".
                        String[] f = frame[1].split(",", 2);
                        cb.onImeControl(Integer.parseInt(f[0]), f.length > 1 ? f[1] : "");
                    }
                }
            } catch (IOException | RemoteException | RuntimeException e) {
                // Only the reader of the current socket reports; after close() or a newer open()
                // the field no longer matches s, so an intended shutdown stays silent.
                if (socket == s) {
                    close();
                    report(status.sessionId, -3);
                }
            }
        }
    }

    private static void report(int session, int code) {
        IRCServiceCallback cb = callback;
        if (cb != null) {
            try {
                cb.onConnectStatus(session, code);
            } catch (RemoteException e) {
                Logger.error("RCClientThread", e.toString());
            }
        }
    }

    synchronized void close() {
        // Resets state and handle even with no socket, so a repeated close still leaves the
        // session marked ended.
        status.state = 0;
        SessionHandle.handle = 0;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Logger.error("RCClientThread", e.toString());
            }
            socket = null;
            out = null;
        }
    }

    /** Sends one packet to the connected TV. */
    public static void send(byte tag, byte[] data) {
        // Uses the most recently constructed instance; when it has no open stream the packet is
        // dropped without notice.
        ClientThread t = current;
        DataOutputStream o = t == null ? null : t.out;
        if (o == null) {
            return;
        }
        try {
            Packet.write(o, tag, data);
        } catch (IOException e) {
            Logger.error("RCClientThread", "send failed: " + e);
        }
    }

    public static void disconnect() {
        if (current != null) {
            current.close();
        }
    }

    public static void setCallback(IRCServiceCallback cb) {
        callback = cb;
    }

    public static void clearCallback() {
        callback = null;
    }
}
