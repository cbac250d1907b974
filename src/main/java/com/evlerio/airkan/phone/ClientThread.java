/*
 * Drives one TCP media link to a TV from a dedicated looper thread. Other threads post connect
 * requests and queued commands to its handler, so socket opening and every send happen on this
 * thread, in order. A separate Reader thread parses incoming frames and dispatches them to
 * whichever video or photo callback is registered. The static current instance lets the static
 * entry points reach the live thread, and PlaySession's handle decides which cookie may act. The
 * thread must be started before any connect, because post spins until run has created the handler.
 */
package com.evlerio.airkan.phone;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.evlerio.airkan.command.CommandArgs;
import com.evlerio.airkan.common.ClientState;
import com.evlerio.airkan.common.DeviceRecord;
import com.evlerio.airkan.common.aidl.photo.ParcelPhotoQueryData;
import com.evlerio.airkan.common.aidl.photo.ParcelSliderType;
import com.evlerio.airkan.common.aidl.video.ParcelEvlerioVideoInfo;
import com.evlerio.airkan.common.aidl.video.ParcelQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;
import com.evlerio.airkan.phone.aidl.IPhotoServiceCallback;
import com.evlerio.airkan.phone.aidl.IVideoServiceCallback;
import com.evlerio.airkan.protocol.PlayerCommandBuilder;
import com.evlerio.log.Logger;
import com.evlerio.net.NetSettings;
import com.evlerio.remotecontroller.packet.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The media connection of {@link AirkanClientService} to one TV (TCP, framed by {@link Packet}):
 * connects and opens a session on its own looper (tag 1: the name, answered by the session id),
 * sends the queued player (tag 3) and photo (tag 9) commands in order, and hands
 * the TV's answers to the video and photo callbacks. The TV's port is the one discovery reported,
 * else the setting "tv_airkan_port" (6091). connection.state is 2 while the session works.
 */
public class ClientThread extends Thread {
    private static final String TAG = "AirkanCliThd";
    private static final byte TAG_CONNECT = 1;
    /**
     * Set by the constructor so connectDefault and dispose can reach the newest instance; a later
     * constructor replaces it.
     */
    private static ClientThread current;
    /**
     * Source of the cookies connect hands out: the first connect yields 1, the next 2, and so on.
     */
    private static int cookies = 0;

    private final AirkanClientService service;
    public final ClientState connection = new ClientState();
    public final AtomicBoolean stopRequested = new AtomicBoolean(false);
    /**
     * Each entry is {Byte tag, byte[] payload}; notifyWork casts back to exactly those types, so
     * entries must keep that shape.
     */
    private final ConcurrentLinkedQueue<Object[]> queue = new ConcurrentLinkedQueue<>();
    public volatile Handler handler;
    public WifiManager.WifiLock wifiLock;
    public Context context;
    public volatile String photoUrl;
    private volatile int status;
    private volatile IPhotoServiceCallback photoCallback;
    private volatile IVideoServiceCallback videoCallback;
    /**
     * socket and out are set together under this object's lock in open and cleared in
     * disconnectWork; a Reader compares its own socket with this one to tell a replaced link from
     * the live one.
     */
    private Socket socket;
    private DataOutputStream out;

    public ClientThread(AirkanClientService service) {
        this.service = service;
        this.context = service;
        current = this;
    }

    @Override
    public void run() {
        // prepare must come before the Handler is created so the handler binds to this thread;
        // loop blocks until the looper quits, and only then is the link torn down.
        Looper.prepare();
        handler = new Handler();
        Looper.loop();
        disconnectWork();
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Connects to the first TV discovery found, for any client (no cookie). */
    public static void connectDefault() {
        List<DeviceRecord> all = AirkanClientService.registry.getDevices();
        DeviceRecord d;
        // The registry list is locked while the first entry is read, so a concurrent update cannot
        // empty it between isEmpty and get.
        synchronized (all) {
            d = all.isEmpty() ? null : all.get(0);
        }
        if (current == null || d == null) {
            Logger.w(TAG, "no TV to connect to");
            return;
        }
        // Clears any held handle before connecting, so after a default connect every cookie passes
        // the checks.
        PlaySession.clear();
        current.post(d.name, d.getIp(), d.port);
    }

    /** Connects to the TV; returns the cookie of the new session. */
    public int connect(String name, String ip) {
        DeviceRecord d = AirkanClientService.registry.findByName(name, "_airkan._tcp.local.");
        // Uses the discovered port only when the registry entry with this name also has this
        // address; otherwise it falls back to the stored setting.
        post(name, ip, d != null && d.getIp().equals(ip) ? d.port : NetSettings.getInt(context, "tv_airkan_port", 6091));
        // The cookie is assigned as soon as the open is posted, not when it succeeds, so a caller
        // gets a handle even if the connect later fails and reports -4.
        PlaySession.handle = ++cookies;
        return PlaySession.handle;
    }

    public int connectWithType(String name, String ip, int deviceType) {
        return connect(name, ip);
    }

    private void post(final String name, final String ip, final int port) {
        // Spins until run has created the handler; if the thread is never started, this never
        // returns.
        while (handler == null) {
            Thread.yield();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                open(name, ip, port);
            }
        });
    }

    private void open(String name, String ip, int port) {
        // Any earlier link is closed first, and stopRequested is reset so that the new link's
        // Reader reports a loss again.
        disconnectWork();
        stopRequested.set(false);
        try {
            Socket s = new Socket();
            // The connect gives up after 3000 ms and throws, which is reported below as a failed
            // connect.
            s.connect(new InetSocketAddress(ip, port), 3000);
            DataOutputStream o = new DataOutputStream(s.getOutputStream());
            DataInputStream in = new DataInputStream(s.getInputStream());
            Packet.write(o, TAG_CONNECT, String.valueOf(name).getBytes(StandardCharsets.UTF_8));
            // The reply's second field must be an integer session id; a malformed reply throws
            // NumberFormatException, which is caught below like any other failed handshake.
            connection.sessionId = Integer.parseInt(Packet.read(in)[1]);
            // Publishes socket and stream together so that disconnectWork never sees one without
            // the other.
            synchronized (this) {
                socket = s;
                out = o;
            }
            AirkanClientService.getState().sessionId = connection.sessionId;
            // State 2 is set only after the handshake succeeds; notifyWork and the play and photo
            // methods act only in this state.
            connection.state = 2;
            new Reader(in, s).start();
            IVideoServiceCallback cb = videoCallback;
            if (cb != null) {
                cb.onSessionStart();
            }
        } catch (IOException | RemoteException | RuntimeException e) {
            Logger.e(TAG, "connect " + ip + ":" + port + " failed: " + e);
            // Code -4 tells the video callback that the connect or the handshake failed.
            videoStatus(-4);
        }
    }

    private void videoStatus(int code) {
        IVideoServiceCallback cb = videoCallback;
        try {
            if (cb != null) {
                cb.onStatus(connection.sessionId, code);
            }
        } catch (RemoteException e) {
            Logger.e(TAG, e.toString());
        }
    }

    /** Reads the TV's answers until the connection ends. */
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
                    // Limit -1 keeps trailing empty fields, so "result,1,0," splits into four
                    // fields with an empty message, not three; frames with any tag other than 3 or
                    // 9 are read and ignored.
                    String[] f = frame[1].split(",", -1);
                    if ("3".equals(frame[0])) {
                        onPlayerAnswer(f);
                    } else if ("9".equals(frame[0])) {
                        onPhotoAnswer(f);
                    }
                }
            } catch (IOException | RemoteException | RuntimeException e) {
                // Reports the loss (code -3) only when this Reader still owns the live socket and
                // no disconnect was asked for. A Reader whose socket was replaced by a newer open,
                // or closed by disconnect, ends without a report.
                if (socket == s && !stopRequested.get()) {
                    disconnectWork();
                    videoStatus(-3);
                }
            }
        }
    }

    /** "result,code,status,msg", "status,code" or "query,duration,position,playing,pausing,volume". */
    private void onPlayerAnswer(String[] f) throws RemoteException {
        // The callback is read once into a local, so a concurrent unregister cannot turn it null
        // partway through a dispatch; answers with no callback are dropped.
        IVideoServiceCallback cb = videoCallback;
        int session = connection.sessionId;
        if (cb == null) {
            return;
        }
        if ("result".equals(f[0])) {
            // For example, "result,1,0,ok" calls onPlayResult(session, 1, 0, "ok"); a first field
            // that is not a byte throws and ends the Reader.
            cb.onPlayResult(session, Byte.parseByte(f[1]), Integer.parseInt(f[2]), f[3]);
        } else if ("status".equals(f[0])) {
            cb.onStatus(session, Integer.parseInt(f[1]));
        } else if ("query".equals(f[0])) {
            ParcelQueryData q = new ParcelQueryData();
            // All four flags are set because a query answer always carries every field.
            q.durationFlag = q.positionFlag = q.playStateFlag = q.volumeFlag = 1;
            q.duration = Integer.parseInt(f[1]);
            q.position = Integer.parseInt(f[2]);
            q.playing = Boolean.parseBoolean(f[3]);
            q.pausing = Boolean.parseBoolean(f[4]);
            q.volume = Integer.parseInt(f[5]);
            cb.onQueryResult(session, q);
        } else if ("finished".equals(f[0])) {
            cb.onPlaybackFinished();
        }
    }

    /** "event,code,status,msg", "ids,id...", "index,total,position", "query,total,show,available", "finished". */
    private void onPhotoAnswer(String[] f) throws RemoteException {
        IPhotoServiceCallback cb = photoCallback;
        // The address in the fourth field of event code 1 is recorded even when no photo callback
        // is registered.
        if ("event".equals(f[0]) && "1".equals(f[1])) {
            photoUrl = f[3];
        }
        if (cb == null) {
            return;
        }
        if ("event".equals(f[0])) {
            cb.onEventReceived(Integer.parseInt(f[1]), Byte.parseByte(f[2]), connection.sessionId, f[3]);
        } else if ("ids".equals(f[0])) {
            // One id for each field after the kind: "ids,4,7" gives {4, 7}, and "ids" alone gives
            // an empty array.
            int[] ids = new int[f.length - 1];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = Integer.parseInt(f[i + 1]);
            }
            cb.onIdsReceived(ids);
        } else if ("index".equals(f[0])) {
            cb.onIndexChanged(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
        } else if ("query".equals(f[0])) {
            ParcelPhotoQueryData q = new ParcelPhotoQueryData();
            q.show = Byte.parseByte(f[2]);
            q.checkAvailability = Byte.parseByte(f[3]);
            // The first field is passed on as the total; slider types are always an empty array
            // here.
            cb.onQueryResult(Integer.parseInt(f[1]), q, new ParcelSliderType[0]);
        } else if ("finished".equals(f[0])) {
            cb.onFinished();
        }
    }

    /** Queues a command; the thread sends it next. */
    public void enqueue(byte tag, byte[] data) {
        // The tag is autoboxed to Byte, matching the cast in notifyWork.
        queue.add(new Object[] {tag, data});
        wakeUp();
    }

    /** Sends the queued commands now. */
    public void wakeUp() {
        Handler h = handler;
        if (h != null) {
            // The send is posted, not done inline, so writes happen only on this thread and in
            // queue order; before run creates the handler, commands just wait in the queue.
            h.post(new Runnable() {
                @Override
                public void run() {
                    notifyWork();
                }
            });
        }
    }

    /** Sends the queued commands (on the thread's looper). */
    public void notifyWork() {
        Object[] c;
        // Stops as soon as the state leaves 2, leaving unsent commands queued until disconnectWork
        // clears them; a failed write is logged, that command is lost, and the loop goes on to the
        // next.
        while (connection.state == 2 && (c = queue.poll()) != null) {
            try {
                Packet.write(out, (Byte) c[0], (byte[]) c[1]);
            } catch (IOException | RuntimeException e) {
                Logger.e(TAG, "send failed: " + e);
            }
        }
    }

    /** The photo show ended: its address is dropped and the Wi-Fi lock released. */
    public void onPhotoClosed() {
        photoUrl = null;
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /** Follows the view of a photo on the phone (photo command 10: id, offsets, scale). */
    public void syncPhotoView(int cookie, int photoId, int[] offsets, float scale) {
        int handle = PlaySession.getHandle();
        // && binds tighter than ||, so the call is dropped when a held handle differs from the
        // cookie, or whenever the link is not working; with handle 0, any cookie passes.
        if (handle > 0 && handle != cookie || connection.state != 2) {
            Logger.i(TAG, "photo view sync dropped");
            return;
        }
        // For example, photo 5 with offsets {10, 20} and scale 1.5 gives "10,5,10,20,1.5"; null
        // offsets give "10,5,1.5".
        StringBuilder b = new StringBuilder("10,").append(photoId);
        for (int o : offsets == null ? new int[0] : offsets) {
            b.append(',').append(o);
        }
        enqueue((byte) 9, b.append(',').append(scale).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Plays a catalogue video: request code 16 when isNew, else 1. */
    public void playVideo(int cookie, ParcelVideoBasicInfo basic, List urls, ParcelEvlerioVideoInfo info,
            boolean isNew) {
        int handle = PlaySession.getHandle();
        if (handle > 0 && handle != cookie || connection.state != 2) {
            Logger.i(TAG, "play dropped: handle does not match or not in working state");
            return;
        }
        // Media type 0 marks the session as showing video.
        PlaySession.setMediaType(0);
        PlayerCommandBuilder builder = new PlayerCommandBuilder();
        // The command is queued only when the builder accepts the arguments; a -1 from makePlay
        // drops the request without any report.
        if (builder.makePlay(new CommandArgs(basic, urls, info, false), isNew) == 0) {
            enqueue((byte) 3, builder.toBytes());
            wakeUp();
        }
    }

    public void registerPhotoCallback(IPhotoServiceCallback callback) {
        photoCallback = callback;
    }

    public void registerVideoCallback(IVideoServiceCallback callback) {
        videoCallback = callback;
    }

    public void unregisterVideoCallback(IVideoServiceCallback callback) {
        // Only the callback that is registered can clear itself, so an older callback
        // unregistering late does not remove a newer one.
        if (videoCallback == callback) {
            videoCallback = null;
        }
    }

    /** Ends the connection. */
    public synchronized void disconnectWork() {
        // Marks the link down first so that notifyWork stops, then drops the queued commands so
        // that none of them go out on a later link.
        connection.state = 0;
        queue.clear();
        if (socket != null) {
            try {
                // Closing the socket makes the Reader's blocking read throw, which ends its loop.
                socket.close();
            } catch (IOException e) {
                Logger.e(TAG, e.toString());
            }
            socket = null;
            out = null;
        }
    }

    /** Ends the session of the cookie. */
    public void disconnect(int cookie) {
        int handle = PlaySession.getHandle();
        if (handle > 0 && handle != cookie) {
            Logger.i(TAG, "handle does not match.");
            return;
        }
        // The stop flag is set before the socket is closed, so the Reader sees the failed read as
        // requested and does not report -3.
        stopRequested.set(true);
        disconnectWork();
        // Clearing the handle means later calls pass with any cookie.
        PlaySession.clear();
    }

    /** Ends the connection and forgets the callbacks. */
    public static void dispose() {
        ClientThread t = current;
        if (t != null) {
            // Passes the current handle as the cookie, so the cookie check in disconnect always
            // passes.
            t.disconnect(PlaySession.getHandle());
            t.photoCallback = null;
            t.videoCallback = null;
        }
    }
}
