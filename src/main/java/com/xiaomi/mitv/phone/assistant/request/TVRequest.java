/*
 * Builds Request objects for TV actions, each an action name plus name/value pairs. execute reads
 * the device address at call time, and a new thread then sends GET /controller with the action and
 * the pairs. The reply is read line by line, and each line, or a single failure, is posted to the
 * callback through a main-looper Handler. execute, enqueue and send are the same call, with a
 * 30-second read timeout.
 */
package com.xiaomi.mitv.phone.assistant.request;

import android.os.Handler;
import android.os.Looper;

import com.xiaomi.mitv.phone.assistant.DeviceManager;
import com.xiaomi.mitv.transport.callback.RequestCallback;
import com.xiaomi.mitv.transport.http.HttpRequestParams;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests to the connected TV (DeviceManager's address): GET /controller?action=...; the TV
 * answers one message per line, each handed to the callback's onSuccess on the main thread.
 */
public final class TVRequest {
    /**
     * A single shared instance; it holds no state, and each method returns a new Request.
     */
    private static final TVRequest INSTANCE = new TVRequest();

    public static TVRequest getInstance() {
        return INSTANCE;
    }

    /** Installs the store app appId; the TV reports progress and the result as messages. */
    public Request installApp(String appId, boolean silent, float progressStep, int source) {
        // Every argument is sent as text; for example, silent true and step 0.5 give silent=true
        // and step=0.5.
        return new Request("installapp", "id", appId, "silent", String.valueOf(silent),
                "step", String.valueOf(progressStep), "src", String.valueOf(source));
    }

    /** The TV's installed packages, one JSON array of apps; flags choose what each entry holds. */
    public Request getInstalledPackages(int flags) {
        return new Request("getinstalledpackages", "flags", String.valueOf(flags));
    }

    public Request openApp(String packageName, String activity) {
        return new Request("openapp", "package", packageName, "activity", activity);
    }

    public Request longPressHome() {
        return new Request("longpresshome");
    }

    /** Plays a video on the TV; params is the JSON of the video. */
    public Request startEnterVideo(String params) {
        return new Request("startentervideo", "params", params);
    }

    /** Starts recording the TV's screen; the stop answer names the file ({"data":{"file":..}}). */
    public Request startScreenRecorder(String params) {
        return new Request("startscreenrecorder", "params", params);
    }

    public Request stopScreenRecorder(String params) {
        return new Request("stopscreenrecorder", "params", params);
    }

    public static final class Request {
        private final String action;
        private final String[] params;

        Request(String action, String... params) {
            this.action = action;
            this.params = params;
        }

        public void execute(RequestCallback cb) {
            // 30 is the read timeout in seconds, turned into milliseconds below; the connect
            // timeout stays at 5 seconds.
            executeWithTimeout(cb, 30);
        }

        public void enqueue(RequestCallback cb) {
            execute(cb);
        }

        public void send(RequestCallback cb) {
            execute(cb);
        }

        public void executeWithTimeout(final RequestCallback cb, final int seconds) {
            final Handler main = new Handler(Looper.getMainLooper());
            // The address is read on the calling thread before the worker starts. A null address
            // skips the request and ends in onFailure with -1.
            final String host = DeviceManager.getInstance().getDeviceAddress();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // code stays -1 unless a response arrives, so both a missing address and an
                    // exception report -1, while a non-200 status reports that status.
                    int code = -1;
                    try {
                        if (host != null) {
                            HttpRequestParams p = new HttpRequestParams.Builder(host, "/controller").build();
                            p.addParam("action", action);
                            for (int i = 0; i + 1 < params.length; i += 2) {
                                p.addParam(params[i], params[i + 1]);
                            }
                            HttpURLConnection conn = (HttpURLConnection) new URL(p.getUrl()).openConnection();
                            conn.setConnectTimeout(5000);
                            conn.setReadTimeout(seconds * 1000);
                            code = conn.getResponseCode();
                            if (code == 200) {
                                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                                for (String line; (line = in.readLine()) != null; ) {
                                    // Each line is its own onSuccess, so one request may call back
                                    // many times, for example once per installApp progress
                                    // message, and no separate end signal follows.
                                    deliver(main, cb, 0, line);
                                }
                                in.close();
                                // Returning here skips the failure delivery below, so a 200 reply
                                // with no lines calls the callback not at all.
                                return;
                            }
                        }
                    } catch (Exception e) {
                        code = -1;
                    }
                    deliver(main, cb, code, "request " + action + " failed");
                }
            }).start();
        }

        private static void deliver(Handler main, final RequestCallback cb, final int code, final String msg) {
            if (cb == null) {
                // A null callback still lets the request go out; only the delivery is skipped.
                return;
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (code == 0) {
                        // Success hands over the line both as text and as its bytes in the
                        // platform default charset.
                        cb.onSuccess(msg, msg.getBytes());
                    } else {
                        cb.onFailure(code, msg);
                    }
                }
            });
        }
    }
}
