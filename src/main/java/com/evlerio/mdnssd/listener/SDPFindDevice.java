/*
 * Runs at most one search at a time, guarded by working, each on a new thread. A search takes the
 * registered types once, sends them, then collects answers until a second passes without one,
 * passing each to the static listener and recording its host:port. stopClient closes the socket in
 * use to end a search early, and the finally block starts another search when types were
 * registered meanwhile.
 */
package com.evlerio.mdnssd.listener;

import android.content.Context;

import com.evlerio.log.Logger;
import com.evlerio.mdnssd.listener.discovery.Device;
import com.evlerio.mdnssd.listener.discovery.DeviceListener;
import com.evlerio.net.NetSettings;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The TV search: sends each service type the clients registered for ("_rc._tcp.local.",
 * "_airkan._tcp.local.", ...) as a UDP datagram to the search address (setting
 * "tv_find_address", the broadcast address by default); a TV answers "type port" for each type it
 * serves, and is handed to {@link #listener} for verification. Types registered while a search
 * runs get one more search when it ends.
 */
public final class SDPFindDevice {
    private static final AtomicBoolean working = new AtomicBoolean(false);
    private static final Set<String> devices = new HashSet<>();
    private static volatile DatagramSocket socket;
    /** Told of each TV that answers. */
    public static volatile DeviceListener listener;

    private SDPFindDevice() {
    }

    public static synchronized void clearDevices() {
        devices.clear();
    }

    public static boolean isWorking() {
        return working.get();
    }

    public static void askForDevice(final Context context) {
        // A call while a search runs returns at once; the compare-and-set makes sure two callers
        // can't both start one.
        if (!working.compareAndSet(false, true)) {
            return;
        }
        final String[] target = NetSettings.get(context, "tv_find_address", "255.255.255.255:6087").split(":");
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> types = CallbackRegistry.types(null);
                try (DatagramSocket s = new DatagramSocket()) {
                    socket = s;
                    s.setBroadcast(true);
                    // The timeout applies to each receive, so the loop ends one second after the
                    // last answer, not one second after the sends.
                    s.setSoTimeout(1000);
                    for (String type : types) {
                        byte[] query = type.getBytes(StandardCharsets.UTF_8);
                        s.send(new DatagramPacket(query, query.length, InetAddress.getByName(target[0]),
                                Integer.parseInt(target[1])));
                    }
                    while (true) {
                        // A longer answer is cut to its first 256 bytes.
                        DatagramPacket p = new DatagramPacket(new byte[256], 256);
                        s.receive(p);
                        String[] answer = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim()
                                .split(" ");
                        // An answer "_rc._tcp.local. 6091" from host H becomes Device(H, 6091,
                        // "_rc._tcp.local."); a port that doesn't parse throws and ends the whole
                        // search through the catch below.
                        Device d = new Device(p.getAddress().getHostAddress(), Integer.parseInt(answer[1]), answer[0]);
                        DeviceListener l = listener;
                        if (l != null) {
                            l.onDeviceFound(d);
                        }
                        synchronized (SDPFindDevice.class) {
                            devices.add(d.host + ":" + d.port);
                        }
                    }
                } catch (SocketTimeoutException e) {
                    // no more answers
                } catch (Exception e) {
                    // Also reached when stopClient closes the socket during receive, since that
                    // surfaces as a SocketException.
                    Logger.warn("SDPFindDevice", "search failed: " + e);
                } finally {
                    socket = null;
                    working.set(false);
                    // working is cleared first so the nested askForDevice can claim it; a search
                    // started with [rc] while airkan was registered runs again with both types.
                    if (!types.containsAll(CallbackRegistry.types(null))) {
                        askForDevice(context);
                    }
                }
            }
        }).start();
    }

    public static void stopClient() {
        // Read once into a local because the search thread can clear the field at any moment.
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
        }
    }
}
