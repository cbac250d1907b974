package com.xiaomi.milink.udt.api;

import android.content.Context;

import com.evlerio.net.NetSettings;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the UDT transport SDK (no registry serves it): control messages go to a peer over
 * TCP, each as a 4-byte big-endian length and the bytes (the peer's TCP port, or the app setting
 * "tv_pad_port" of app_config). Ready as soon as started.
 */
public class TransmitManager {
    public interface OnTransmitListener {
        void onTransmitManagerReady();

        void onConnectionCreated(UDTClient client, boolean isP2P);

        void onConnectionRemoved(UDTClient client, boolean isP2P);

        void onRecvCtrlByTCP(UDTClient client, byte[] utf8data, int type);

        void onRecvDataByTCP(UDTClient client, byte[] data, int type);

        void onRecvDataByUDP(UDTClient client, byte[] data, int type);

        void onSendDone(UDTClient client);

        void onRecvDone(UDTClient client);
    }

    private final OnTransmitListener listener;
    private final Context context;
    private final Map<UDTClient, Socket> connections = new HashMap<>();

    public TransmitManager(UDTClient self, Context context, OnTransmitListener listener) {
        this.listener = listener;
        this.context = context;
    }

    public void startTransmitManager() {
        listener.onTransmitManagerReady();
    }

    /** 0 when the peer accepted the connection. */
    public synchronized int createConnection(UDTClient peer, boolean tcp) {
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(peer.host(),
                    NetSettings.getInt(context, "tv_pad_port", peer.tcpPort)), 3000);
            connections.put(peer, s);
            listener.onConnectionCreated(peer, false);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public synchronized int sendCtrlByTCP(UDTClient peer, byte[] data) {
        Socket s = connections.get(peer);
        if (s == null) {
            return -1;
        }
        try {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.writeInt(data.length);
            out.write(data);
            out.flush();
            listener.onSendDone(peer);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public synchronized void closeTransmitManager() {
        for (Map.Entry<UDTClient, Socket> e : connections.entrySet()) {
            try {
                e.getValue().close();
            } catch (IOException ignored) {
                // closing anyway
            }
            listener.onConnectionRemoved(e.getKey(), false);
        }
        connections.clear();
    }
}
