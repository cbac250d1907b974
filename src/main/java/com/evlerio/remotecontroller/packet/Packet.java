/*
 * Holds one encoded payload and supplies the shared frame codec. Subclasses call put with an
 * object whose toString gives the comma-separated text. write and read move whole frames over data
 * streams, and read returns the tag as decimal text, e.g. tag 4 as "4".
 */
package com.evlerio.remotecontroller.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A packet to the TV. On the wire every packet is a frame: one tag byte (3 video, 4 key, 6 motion,
 * 7 scroll, 8 control, 9 text; 1 connect, 2 verify), a 4-byte big-endian length, then the payload,
 * UTF-8 text whose fields are separated by commas. The client and the TV stand-in both use
 * {@link #write} and {@link #read}.
 */
public class Packet {
    private byte[] data;

    /** Encodes the payload; 0 on success. */
    protected int put(Object payload) {
        // A null payload returns -1 and leaves any earlier data in place.
        if (payload == null) {
            return -1;
        }
        data = payload.toString().getBytes(StandardCharsets.UTF_8);
        return 0;
    }

    public byte[] getData() {
        return data;
    }

    public static void write(DataOutputStream out, byte tag, byte[] payload) throws IOException {
        // Locking the stream keeps frames written by threads that share it from interleaving.
        synchronized (out) {
            out.writeByte(tag);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
        }
    }

    /** Reads one frame: the tag, then the payload text. */
    public static String[] read(DataInputStream in) throws IOException {
        byte tag = in.readByte();
        // The length is taken straight from the stream. readFully blocks until every byte arrives,
        // or throws EOFException if the stream ends first.
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);
        return new String[] {String.valueOf(tag), new String(payload, StandardCharsets.UTF_8)};
    }
}
