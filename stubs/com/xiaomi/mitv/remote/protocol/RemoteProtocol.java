package com.xiaomi.mitv.remote.protocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the TV remote-protocol library spoken over Bluetooth RFCOMM. Plain framing, used by
 * both ends: each message is a 4-byte big-endian length and that many bytes of UTF-8 JSON.
 * The phone asks {"type":"device_info"}, the TV answers with its info
 * ({"name","version","platform","device_type","device_id"}); a key is {"type":"key","code":N}.
 */
public class RemoteProtocol {
    private DataInputStream in;
    private DataOutputStream out;

    public void open(InputStream in, OutputStream out) {
        this.in = new DataInputStream(in);
        this.out = new DataOutputStream(out);
    }

    /** Asks the TV for its info and waits for the answer. */
    public JSONObject receiveDeviceInfo() throws IOException, JSONException {
        write(new JSONObject().put("type", "device_info"));
        return read();
    }

    /** A key sent before the link is open or after it dropped is lost: the reading side sees the drop. */
    public void sendCommand(int keyCode) {
        try {
            write(new JSONObject().put("type", "key").put("code", keyCode));
        } catch (Exception e) {
            // link not open yet, or dropped
        }
    }

    /** Reads the next message from the TV; throws once the link is closed. */
    public JSONObject processNextMessage() throws IOException, JSONException {
        return read();
    }

    private synchronized void write(JSONObject message) throws IOException {
        byte[] data = message.toString().getBytes("UTF-8");
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    private JSONObject read() throws IOException, JSONException {
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return new JSONObject(new String(data, "UTF-8"));
    }
}
