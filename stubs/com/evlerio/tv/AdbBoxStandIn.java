package com.evlerio.tv;

import com.tananaev.adblib.AdbProtocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a box's adb daemon, on loopback port 5555 (the debug port the code names). It asks
 * a new client for its key: a signature of a key it doesn't know yet gets a new token, and the
 * public key that follows is allowed, as the box's user allows it. Each stream the client opens is
 * recorded by its destination ("shell:input keyevent 3") and closed, as the box closes it once the
 * command has run.
 */
public class AdbBoxStandIn {
    /** The destinations of the streams opened, in order. */
    public final List<String> opened = Collections.synchronizedList(new ArrayList<String>());
    private ServerSocket server;

    public AdbBoxStandIn start() throws IOException {
        server = new ServerSocket(5555, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try (Socket socket = server.accept()) {
                serve(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException e) {
                // stopped, or the client went away
            }
        }, "AdbBoxStandIn");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void serve(InputStream input, OutputStream out) throws IOException {
        DataInputStream in = new DataInputStream(input);
        byte[] token = new byte[20];
        int streams = 0;
        while (true) {
            // header: command, arg0, arg1, payload length, checksum, magic (little-endian ints)
            byte[] header = new byte[24];
            in.readFully(header);
            ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            int command = h.getInt();
            int arg0 = h.getInt();
            h.getInt();
            byte[] payload = new byte[h.getInt()];
            in.readFully(payload);
            if (command == AdbProtocol.CMD_CNXN
                    || command == AdbProtocol.CMD_AUTH && arg0 == AdbProtocol.AUTH_TYPE_SIGNATURE) {
                new SecureRandom().nextBytes(token);
                out.write(AdbProtocol.generateAuth(AdbProtocol.AUTH_TYPE_TOKEN, token));
            } else if (command == AdbProtocol.CMD_AUTH && arg0 == AdbProtocol.AUTH_TYPE_RSA_PUBLIC) {
                out.write(AdbProtocol.generateConnect());
            } else if (command == AdbProtocol.CMD_OPEN) {
                // the destination ends with a zero byte
                opened.add(new String(payload, 0, payload.length - 1, StandardCharsets.UTF_8));
                streams++;
                out.write(AdbProtocol.generateReady(streams, arg0));
                out.write(AdbProtocol.generateClose(streams, arg0));
            }
            out.flush();
        }
    }
}
