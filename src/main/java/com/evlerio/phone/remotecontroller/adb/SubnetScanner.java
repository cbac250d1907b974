/*
 * Probes each given host on port 5555 from a fixed thread pool, collecting the hosts that accept a
 * connection in results and reporting them to the callback. scan blocks until every probe ends or
 * 60 seconds pass. The pool is static, so a release from another thread cuts short the current
 * scan.
 */
package com.evlerio.phone.remotecontroller.adb;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Looks for boxes with an open debug port (5555) on the hosts of the Wi-Fi subnet.
 */
public class SubnetScanner {
    private static final int PORT = 5555;
    private static ExecutorService pool;
    public final ArrayList<ScanHost> results = new ArrayList<>();

    public interface ScanCallback {
        void onHostFound(String ip, int port, String type, String model, String name);
    }

    public class ScanHost {
        public final String ip;

        public ScanHost(String ip) {
            this.ip = ip;
        }
    }

    /** The phone's Wi-Fi address, lowest byte first; 0 without Wi-Fi. */
    public static int getWifiIp(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi == null || wifi.getConnectionInfo() == null ? 0 : wifi.getConnectionInfo().getIpAddress();
    }

    /** Probes the hosts with the given number of threads, reporting each one found. */
    public void scan(List<ScanHost> hosts, int threads, final ScanCallback callback) {
        if (hosts == null) {
            return;
        }
        synchronized (SubnetScanner.class) {
            // threads must be at least 1, or newFixedThreadPool throws IllegalArgumentException;
            // each scan replaces the shared pool reference.
            pool = Executors.newFixedThreadPool(threads);
        }
        for (final ScanHost host : hosts) {
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    try (Socket s = new Socket()) {
                        // An unanswered attempt times out after 300 ms, so 254 silent hosts on 32
                        // threads take about eight rounds, roughly 2.4 s.
                        s.connect(new InetSocketAddress(host.ip, PORT), 300);
                        // Probes run concurrently, so the list is guarded, and readers on other
                        // threads must lock it too.
                        synchronized (results) {
                            results.add(host);
                        }
                        // Runs on a pool thread, possibly on several at once.
                        callback.onHostFound(host.ip, PORT, "_adb._airkan.", "", "");
                    } catch (IOException e) {
                        // no box there
                    }
                }
            });
        }
        pool.shutdown();
        try {
            pool.awaitTermination(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static synchronized void release() {
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }
}
