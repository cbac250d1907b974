/*
 * The constructor starts a thread that connects with a three-second timeout, sets up the output
 * stream, calls onConnected, then reads frames and hands each to onFrame until the socket closes.
 * send writes from the caller's thread, and close ends the read loop.
 */
package com.evlerio.net.tcp;

import com.evlerio.remotecontroller.packet.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP connection to a TV (frames of {@link Packet}), opened and read on its own thread; events
 * go to its {@link TcpClient}.
 */
public class TcpConnection {
    private final Socket socket = new Socket();
    private DataOutputStream out;

    public TcpConnection(final String host, final int port, final TcpClient client) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket.connect(new InetSocketAddress(host, port), 3000);
                    // Set before onConnected so a send from that hook has a stream to write to.
                    out = new DataOutputStream(socket.getOutputStream());
                    client.onConnected(TcpConnection.this);
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    while (!socket.isClosed()) {
                        String[] frame = Packet.read(in);
                        // The frame's tag comes back as text and is parsed to a byte.
                        client.onFrame(TcpConnection.this, Byte.parseByte(frame[0]), frame[1]);
                    }
                } catch (IOException e) {
                    // A closed socket means close() ended the loop on purpose, so onFailed fires
                    // only for connect or read errors on a socket still open.
                    if (!socket.isClosed()) {
                        close();
                        client.onFailed(TcpConnection.this);
                    }
                }
            }
        }).start();
    }

    public void send(byte tag, byte[] payload) {
        try {
            Packet.write(out, tag, payload);
        } catch (IOException e) {
            // A failed write closes the socket, and the reading thread then ends without calling
            // onFailed.
            close();
        }
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
