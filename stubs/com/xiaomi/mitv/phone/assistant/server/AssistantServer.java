package com.xiaomi.mitv.phone.assistant.server;

import android.content.Context;
import android.net.Uri;

import com.xiaomi.mitv.standin.LoopbackHttp;

import org.json.JSONObject;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands for the assistant's app store and video server: a small HTTP server on loopback that
 * answers GET path?a=x&b=y with the data file assistant-server/path_x_y.json of the assets (the
 * asking user's uid left out: the data is the same for each user), else with the path's answer to
 * values the data does not hold, assistant-server/path.json (404 without one), and records each
 * request (path?query). Its host:port is the setting ServerRequest.SERVER_HOST; a loopback one
 * starts it from the code.
 * A screenshot shared (POST /screenshot/submit?subject=, the picture as the body) is kept as a new
 * screenshot of the show, its picture as received, served at /screenshot/picture?id= (its url).
 */
public final class AssistantServer {
    private static AssistantServer running;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The screenshots shared, each as answered: {"id","subject","url"}. */
    public final List<String> shots = Collections.synchronizedList(new ArrayList<String>());
    /** Their pictures, by id. */
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    private final ServerSocket server;

    /** Starts the stand-in on the host's port when the host is a loopback one and none runs there yet. */
    public static synchronized void startIfLocal(Context context, String host) {
        Uri uri = Uri.parse("http://" + host);
        if ((running == null || running.server.getLocalPort() != uri.getPort()) && "127.0.0.1".equals(uri.getHost())) {
            new AssistantServer(context, uri.getPort());
        }
    }

    /** On a free port (see getHost). */
    public AssistantServer(Context context) {
        this(context, 0);
    }

    private AssistantServer(final Context context, int port) {
        server = LoopbackHttp.start(port, "AssistantServer", (request, posted) -> {
            requests.add(request.toString());
            if ("/screenshot/submit".equals(request.getPath())) {
                String id = "shot" + (shots.size() + 1);
                JSONObject shot = new JSONObject().put("id", id).put("subject", request.getQueryParameter("subject"))
                        .put("url", "http://" + getHost() + "/screenshot/picture?id=" + id);
                pictures.put(id, posted);
                shots.add(shot.toString());
                return new JSONObject().put("code", 0).put("data", shot).toString();
            }
            if ("/screenshot/picture".equals(request.getPath())) {
                return Objects.requireNonNull(pictures.get(request.getQueryParameter("id")));
            }
            String name = "assistant-server" + request.getPath();
            for (String key : request.getQueryParameterNames()) {
                if (!"uid".equals(key)) {
                    name += "_" + request.getQueryParameter(key);
                }
            }
            try {
                return LoopbackHttp.readAsset(context, name + ".json");
            } catch (java.io.IOException e) {
                return LoopbackHttp.readAsset(context, "assistant-server" + request.getPath() + ".json");
            }
        });
        if (server != null) {
            running = this;
        }
    }

    public String getHost() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }
}
