/*
 * Simulates a Bluetooth TV under Robolectric by joining each insecure RFCOMM socket the program
 * opens, through the shadow socket's pipes, to a RemoteProtocol peer running on its own daemon
 * thread. That thread reads what the program writes, keeps each key message's code in the static
 * keys list and answers any other message with a device-info record. link always holds the TV-side
 * stream of the socket made last, so drop() acts on that socket only.
 */
package com.xiaomi.mitv.phone.remotecontroller.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.xiaomi.mitv.remote.protocol.RemoteProtocol;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a Bluetooth TV carrying the remote service, on Robolectric's Bluetooth shadows:
 * each RFCOMM socket the program opens gets a TV side that answers the device-info request and
 * records the key codes it receives. Robolectric shadows only the secure RFCOMM call, so this
 * shadow adds the insecure one the program makes. {@link #drop()} ends the TV side of the last link.
 */
@Implements(BluetoothDevice.class)
public class BtTvShadow extends ShadowBluetoothDevice {
    static final String NAME = "TV";
    /**
     * Written by the TV threads while tests read it, hence the copy-on-write list; being static,
     * it keeps codes across tests unless cleared.
     */
    static final List<Integer> keys = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the socket-creating thread sets it and drop() reads it on the test thread.
     */
    private static volatile OutputStream link;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket pipes = Shadow.extract(socket);
        RemoteProtocol tv = new RemoteProtocol();
        // The TV reads the program's writes from the output sink and writes its replies into the
        // input feeder that the program's socket reads from.
        tv.open(pipes.getOutputStreamSink(), link = pipes.getInputStreamFeeder());
        DataOutputStream out = new DataOutputStream(link);
        Thread t = new Thread(() -> {
            try {
                for (;;) {
                    JSONObject m = tv.processNextMessage();
                    if ("key".equals(m.optString("type"))) {
                        keys.add(m.getInt("code"));
                    } else {
                        byte[] info = new JSONObject().put("name", NAME).put("version", "1.3.12").put("platform", 606)
                                .put("device_type", "tv").put("device_id", "tv-1").toString().getBytes("UTF-8");
                        // The reply is a big-endian int length followed by that many UTF-8 bytes,
                        // as DataOutputStream writes it.
                        out.writeInt(info.length);
                        out.write(info);
                        out.flush();
                    }
                }
            } catch (Exception e) {
                // the link is closed
            }
        });
        // Daemon, so a loop still blocked reading does not keep the test JVM alive.
        t.setDaemon(true);
        t.start();
        return socket;
    }

    static void drop() throws IOException {
        // Throws NullPointerException if no socket has been created yet.
        link.close();
    }
}
