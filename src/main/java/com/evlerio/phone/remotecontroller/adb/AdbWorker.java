/*
 * Runs a looper thread whose Handler executes the inner tasks in order: ConnectTask opens a socket
 * to port 5555, KeyTask writes one key line, DisconnectTask closes the socket, and QuitTask closes
 * it and ends the thread. Every task runs on that one thread, so the shared socket needs no
 * locking. Results go to a static callback shared by all workers.
 */
package com.evlerio.phone.remotecontroller.adb;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.evlerio.log.Logger;
import com.evlerio.remotecontroller.phone.aidl.IRCServiceCallback;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Remote control of a box found by the subnet scan (type "_adb._airkan."), over its debug port
 * 5555: connects, and sends each key as an "input keyevent" shell line. Tasks run on the worker's
 * looper.
 */
public class AdbWorker extends Thread {
    public static final String TAG = "AdbWorker";
    private static final int PORT = 5555;
    private static IRCServiceCallback callback;
    /**
     * Null until run has started on the worker thread, so a caller must wait for it before posting
     * tasks; volatile makes the assignment visible to the caller.
     */
    public volatile Handler handler;
    private Socket socket;

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler();
        Looper.loop();
    }

    public static void setCallback(IRCServiceCallback cb) {
        callback = cb;
    }

    public static void clearCallback() {
        callback = null;
    }

    private static void report(int code) {
        try {
            if (callback != null) {
                // The codes used here are 0 for connected, -4 for a failed connect and -3 for a
                // failed send; the first argument is always 0.
                callback.onConnectStatus(0, code);
            }
        } catch (RemoteException e) {
            Logger.error(TAG, e.toString());
        }
    }

    private void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Logger.error(TAG, e.toString());
        }
        socket = null;
    }

    public class ConnectTask implements Runnable {
        private final String ip;

        public ConnectTask(String ip) {
            this.ip = ip;
        }

        @Override
        public void run() {
            // Any earlier socket is closed first, so a worker holds at most one connection.
            close();
            try {
                socket = new Socket();
                socket.connect(new InetSocketAddress(ip, PORT), 3000);
                report(0);
            } catch (IOException e) {
                socket = null;
                report(-4);
            }
        }
    }

    public class KeyTask implements Runnable {
        private final int keyCode;

        public KeyTask(int keyCode, String param) {
            this.keyCode = keyCode;
        }

        @Override
        public void run() {
            try {
                // Without a socket the key is dropped silently.
                if (socket != null) {
                    OutputStream out = socket.getOutputStream();
                    // For example, keyCode 66 becomes the text shell:input keyevent 66 followed by
                    // a newline.
                    out.write(("shell:input keyevent " + keyCode + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            } catch (IOException e) {
                close();
                report(-3);
            }
        }
    }

    public class DisconnectTask implements Runnable {
        @Override
        public void run() {
            close();
        }
    }

    public class QuitTask implements Runnable {
        @Override
        public void run() {
            close();
            // myLooper is the worker's own looper only because this task runs on it; quitting it
            // lets run return.
            Looper.myLooper().quit();
        }
    }
}
