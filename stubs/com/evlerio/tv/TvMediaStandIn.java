package com.evlerio.tv;

import android.content.Context;

import com.evlerio.remotecontroller.packet.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a TV's media side, a face of a {@link TvStandIn} (its free ports written into the
 * settings, stopped with the TV). The airkan media connection (setting "tv_airkan_port", 6091 in
 * the code; the TV answers the search for "_airkan._tcp.local." with it): a verify frame (tag 2)
 * gets the TV's metadata, a connect frame (tag 1) opens a session, then each player command
 * (tag 3) and photo command (tag 9) is recorded and answered as a TV's player and slide show do
 * (result, prepared status, query answers; events, photo ids, index, finished). The photo port
 * (setting "tv_photo_port", 6089): records each image sent to it (handle, format, length, bytes)
 * and answers with its handle and result 1.
 */
public class TvMediaStandIn {
    /** "player:payload" or "photo:payload" of every command received, e.g. "player:5,3000". */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    /** The images received on the photo port. */
    public final List<byte[]> images = Collections.synchronizedList(new ArrayList<byte[]>());
    private TvStandIn tv;
    private int position;
    private int volume = 50;
    private boolean playing;
    private boolean pausing;
    private int photos;

    public TvMediaStandIn start(final TvStandIn tv, Context context) throws IOException {
        this.tv = tv;
        final ServerSocket media = tv.server(context, "tv_airkan_port");
        final ServerSocket photo = tv.server(context, "tv_photo_port");
        tv.serve("_airkan._tcp.local.", media.getLocalPort());
        TvStandIn.loop(() -> {
            Socket s = tv.keep(media.accept());
            TvStandIn.thread(() -> serveMedia(s));
        });
        TvStandIn.loop(() -> {
            Socket s = tv.keep(photo.accept());
            TvStandIn.thread(() -> servePhotos(s));
        });
        return this;
    }

    /** The commands of one kind ("player" or "photo"), payloads only. */
    public List<String> received(String kind) {
        return TvStandIn.received(commands, kind);
    }

    private void serveMedia(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        while (true) {
            String[] frame = Packet.read(in);
            String[] f = frame[1].split(",", -1);
            if ("2".equals(frame[0])) {
                send(out, 2, tv.metadata());
            } else if ("1".equals(frame[0])) {
                send(out, 1, "7");
            } else if ("3".equals(frame[0])) {
                commands.add("player:" + frame[1]);
                player(out, Integer.parseInt(f[0]), f);
            } else if ("9".equals(frame[0])) {
                commands.add("photo:" + frame[1]);
                photo(out, Integer.parseInt(f[0]), f);
            }
        }
    }

    private synchronized void player(DataOutputStream out, int code, String[] f) throws IOException {
        if (code == 1 || code == 16) {
            playing = true;
            pausing = false;
            position = 0;
        } else if (code == 2) {
            playing = pausing = false;
        } else if (code == 3 || code == 4) {
            pausing = code == 3;
        } else if (code == 5) {
            position = Integer.parseInt(f[1]);
        } else if (code == 8) {
            volume = Integer.parseInt(f[1]);
        } else if (code == 9) {
            send(out, 3, "query,600000," + position + "," + playing + "," + pausing + "," + volume);
        }
        send(out, 3, "result," + code + ",0,ok");
        if (code == 1 || code == 16) {
            send(out, 3, "status,0");
        }
    }

    private synchronized void photo(DataOutputStream out, int code, String[] f) throws IOException {
        send(out, 9, "event," + code + ",0," + (f.length > 1 ? f[1] : ""));
        if (code == 5) {
            StringBuilder ids = new StringBuilder("ids");
            for (int i = 1; i + 1 < f.length; i += 2, photos++) {
                ids.append(',').append(f[i]);
            }
            send(out, 9, ids.toString());
        } else if (code == 3) {
            send(out, 9, "index," + photos + ",0");
        } else if (code == 6) {
            send(out, 9, "query," + photos + ",1,1");
        } else if (code == 4) {
            photos = 0;
            send(out, 9, "finished");
        }
    }

    private void servePhotos(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        while (true) {
            short handle = in.readShort();
            in.readByte();
            byte[] image = new byte[in.readInt()];
            in.readFully(image);
            images.add(image);
            out.writeShort(handle);
            out.writeShort(1);
            out.flush();
        }
    }

    private static void send(DataOutputStream out, int tag, String text) throws IOException {
        Packet.write(out, (byte) tag, text.getBytes(StandardCharsets.UTF_8));
    }
}
