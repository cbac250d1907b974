/*
 * Builds a TcpClient whose hooks do the exchange; opening a TcpConnection with connector starts
 * it. The first frame back, of any tag, decides the result: its JSON payload must carry "name",
 * and the whole payload is passed into the ParcelService.
 */
package com.evlerio.mdnssd.listener.discovery;

import com.evlerio.airkan.common.aidl.ParcelService;
import com.evlerio.net.tcp.TcpClient;
import com.evlerio.net.tcp.TcpConnection;

import org.json.JSONObject;

/**
 * Verifies a TV over TCP: asks the port of the service found for its description (a verify
 * frame), and makes the service, of the type found, from the answer (the TV's metadata JSON, with
 * its name).
 */
public class DeviceVerifier {
    private static final byte TAG_VERIFY = 2;
    public final Device device;
    public final TcpClient connector;

    public DeviceVerifier(final Device device, final VerifyCallback callback) {
        this.device = device;
        this.connector = new TcpClient() {
            @Override
            public void onConnected(TcpConnection connection) {
                connection.send(TAG_VERIFY, new byte[0]);
            }

            @Override
            public void onFrame(TcpConnection connection, byte tag, String payload) {
                // Closing before parsing ends the reading loop and keeps its IOException path
                // silent, so the callback hears only this outcome.
                connection.close();
                try {
                    String name = new JSONObject(payload).getString("name");
                    callback.onVerified(device,
                            new ParcelService(name, device.type, device.host, device.port, payload));
                } catch (Exception e) {
                    // Bad JSON or a missing "name" lands here, since getString throws
                    // JSONException.
                    callback.onFailed();
                }
            }

            @Override
            public void onFailed(TcpConnection connection) {
                callback.onFailed();
            }
        };
    }
}
