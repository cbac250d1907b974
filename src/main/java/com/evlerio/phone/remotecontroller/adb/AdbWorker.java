package com.evlerio.phone.remotecontroller.adb;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.evlerio.log.Logger;
import com.evlerio.remotecontroller.phone.aidl.IRCServiceCallback;
import com.tananaev.adblib.AdbBase64;
import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbCrypto;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;

/**
 * Remote control of a box found by the subnet scan (type "_adb._airkan."), over its debug port
 * 5555 with the adb protocol: connects with the app's key (the box asks its user to allow it),
 * and runs each key as an "input keyevent" shell command. Tasks run on the worker's looper.
 */
public class AdbWorker extends Thread {
    public static final String TAG = "AdbWorker";
    private static final int PORT = 5555;
    private static IRCServiceCallback callback;
    public volatile Handler handler;
    private AdbConnection connection;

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
                callback.onConnectStatus(0, code);
            }
        } catch (RemoteException e) {
            Logger.error(TAG, e.toString());
        }
    }

    private void close() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
            Logger.error(TAG, e.toString());
        }
        connection = null;
    }

    /** The app's adb key pair, made on first use and kept in its files, so a box allows it once. */
    private static AdbCrypto crypto() throws IOException, GeneralSecurityException {
        File dir = XMRCApplication.getInstance().getFilesDir();
        File privateKey = new File(dir, "adbkey");
        File publicKey = new File(dir, "adbkey.pub");
        AdbBase64 base64 = data -> Base64.encodeToString(data, Base64.NO_WRAP);
        if (privateKey.exists() && publicKey.exists()) {
            return AdbCrypto.loadAdbKeyPair(base64, privateKey, publicKey);
        }
        AdbCrypto crypto = AdbCrypto.generateAdbKeyPair(base64);
        crypto.saveAdbKeyPair(privateKey, publicKey);
        return crypto;
    }

    public class ConnectTask implements Runnable {
        private final String ip;

        public ConnectTask(String ip) {
            this.ip = ip;
        }

        @Override
        public void run() {
            close();
            try {
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(ip, PORT), 3000);
                connection = AdbConnection.create(socket, crypto());
                // Gives the box's user time to allow the key.
                if (!connection.connect(30, TimeUnit.SECONDS, false)) {
                    throw new IOException("not allowed");
                }
                report(0);
            } catch (IOException | GeneralSecurityException | InterruptedException e) {
                close();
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
                if (connection != null) {
                    // The box closes the stream once the command has run.
                    connection.open("shell:input keyevent " + keyCode);
                }
            } catch (IOException | InterruptedException e) {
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
            Looper.myLooper().quit();
        }
    }
}
