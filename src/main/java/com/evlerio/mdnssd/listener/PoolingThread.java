/*
 * Runs a looper thread whose static handler takes check and listener tasks, while static helpers
 * read and change the ServiceRegistry list shared with other threads. Services enter the registry
 * through addVerifiedService and leave it in Check, and each change goes to
 * CallbackRegistry.notify. request fills a caller's list with the services of one client's types
 * and queues a recheck; the handler is null before run() starts and after the loop ends, and no
 * check is queued then.
 */
package com.evlerio.mdnssd.listener;

import android.os.Handler;
import android.os.Looper;

import com.evlerio.airkan.common.aidl.ParcelService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The discovery thread of {@link ListenService}: keeps the service types the clients want, adds
 * the verified services to the registry and drops those that no longer answer. The tasks posted
 * to its handler are the named classes NetworkChangeCheck, BtQueryCheck, AddListenersTask and
 * PoolingQuitTask.
 */
public class PoolingThread extends Thread {
    public static volatile Handler handler;
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Shared by every instance and guarded by synchronizing on the list itself.
     */
    static final List<String> serviceTypes = new ArrayList<>();
    private final ListenService service;

    public PoolingThread(ListenService service) {
        this.service = service;
    }

    public void prepare() {
        initialized.set(false);
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler();
        // Set only after handler is assigned, so a thread that sees true finds a handler to post
        // to while the loop runs.
        initialized.set(true);
        Looper.loop();
        // Cleared when the loop ends so request stops posting checks to a looper that no longer
        // runs.
        handler = null;
    }

    public void addServiceTypes(List<String> types) {
        synchronized (serviceTypes) {
            for (String t : types) {
                if (!serviceTypes.contains(t)) {
                    serviceTypes.add(t);
                }
            }
        }
    }

    /** Adds the types of a client's listener, and tells it of the services of them known now. */
    public void addListeners(List<String> types) {
        addServiceTypes(types);
        // snapshot copies the matching services first, so the callbacks run without the registry
        // list locked.
        for (ParcelService s : snapshot(types)) {
            CallbackRegistry.notify(s, true);
        }
    }

    /** A service that answered the verification: added and announced once. */
    public static void addVerifiedService(ParcelService s) {
        if (ListenService.registry.find(s) == null) {
            ListenService.registry.getServices().add(s);
            CallbackRegistry.notify(s, true);
        }
    }

    /**
     * Fills the list with the services of the types the remote-control client registered for, and
     * checks them again in the background.
     */
    public static void requestRc(List<ParcelService> list) {
        request(list, "rc");
    }

    /** The same for the media client's types. */
    public static void requestAirkan(List<ParcelService> list) {
        request(list, "airkan");
    }

    private static void request(List<ParcelService> list, String client) {
        // types gives an empty list when no callback is registered under that name, and snapshot
        // treats an empty list as matching nothing (only null matches all), so the caller's list
        // then stays unchanged.
        list.addAll(snapshot(CallbackRegistry.types(client)));
        // Read once into a local because run() can set the field to null between the check and the
        // post.
        Handler h = handler;
        if (h != null) {
            h.post(new Check());
        }
    }

    static List<ParcelService> snapshot(List<String> types) {
        List<ParcelService> all = ListenService.registry.getServices();
        List<ParcelService> out = new ArrayList<>();
        // Iterating a synchronized list needs its lock held, or a concurrent add could throw
        // ConcurrentModificationException.
        synchronized (all) {
            for (ParcelService s : all) {
                if (types == null || types.contains(s.type)) {
                    out.add(s);
                }
            }
        }
        return out;
    }

    /** Drops every service whose port no longer accepts a connection. */
    static final class Check implements Runnable {
        @Override
        public void run() {
            // Probes one service at a time with a 500 ms connect timeout, so three silent services
            // can hold the thread for about 1.5 s.
            for (ParcelService s : snapshot(null)) {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(s.ip, s.port), 500);
                } catch (IOException e) {
                    ListenService.registry.getServices().remove(s);
                    CallbackRegistry.notify(s, false);
                }
            }
        }
    }

    void quit() {
        // myLooper is the calling thread's looper, so this stops the pooling thread only when run
        // on it, as PoolingQuitTask does through the handler.
        Looper looper = Looper.myLooper();
        if (looper != null) {
            looper.quit();
        }
    }
}
