package com.xiaomi.mitv.epg;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;

/**
 * Stand-in for the TV-guide server: a small HTTP server on loopback serving the data files in the
 * assets folder "epg" (channels.json, schedule.json: each channel's daily slots "HH:mm" + programme
 * id, programs.json, notification.json). Events are built from the schedule for the seven days
 * from the run's day on, so "now" and the week are always filled. Every reply is
 * {"status":0,"data":...}; paths: /epg/channels, /epg/events/all, /epg/program?id=,
 * /epg/user/notification.
 */
public class GuideServer {
    private static ServerSocket server;

    /** Starts the stand-in on the URL's port when the URL is a loopback one and none runs yet. */
    public static synchronized void startIfLocal(final Context context, String url) {
        Uri uri = Uri.parse(url);
        if (server != null || !"127.0.0.1".equals(uri.getHost())) {
            return;
        }
        try {
            server = new ServerSocket(uri.getPort(), 8, InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) {
            e.printStackTrace(); // already listening (another run) or port taken
            return;
        }
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(context, s)).start();
                } catch (Exception e) {
                    return;
                }
            }
        }, "GuideServer");
        t.setDaemon(true);
        t.start();
    }

    private static void serve(Context context, Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String[] request = in.readLine().split(" ");
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                // headers: not used
            }
            Uri uri = Uri.parse(request[1]);
            String body;
            int code = 200;
            try {
                body = new JSONObject().put("status", 0).put("data", answer(context, uri)).toString();
            } catch (Exception e) {
                code = 404;
                body = "{\"status\":404}";
            }
            byte[] bytes = body.getBytes("UTF-8");
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.0 " + code + " X\r\nContent-Type: application/json\r\nContent-Length: "
                    + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            out.write(bytes);
            out.flush();
            s.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Object answer(Context context, Uri uri) throws Exception {
        switch (uri.getPath()) {
            case "/epg/channels":
                return new JSONArray(read(context, "channels.json"));
            case "/epg/user/notification":
                return new JSONObject(read(context, "notification.json"));
            case "/epg/events/all": {
                JSONArray channels = new JSONArray();
                JSONArray all = events(context, null, 1);
                JSONArray list = new JSONArray(read(context, "channels.json"));
                for (int i = 0; i < list.length(); i++) {
                    JSONObject ch = list.getJSONObject(i);
                    JSONArray evs = new JSONArray();
                    for (int j = 0; j < all.length(); j++) {
                        if (ch.getString("name").equals(all.getJSONObject(j).getString("channel"))) {
                            evs.put(all.getJSONObject(j));
                        }
                    }
                    channels.put(new JSONObject().put("code", ch.getString("code")).put("events", evs));
                }
                return new JSONObject().put("channel", channels);
            }
            case "/epg/program": {
                String id = uri.getQueryParameter("id");
                JSONObject p = new JSONObject(read(context, "programs.json")).getJSONObject(id);
                return p.put("_id", id).put("events", events(context, id, 7));
            }
        }
        throw new Exception("no such path");
    }

    /** The events of the given days from today on, of one programme or (null) of all. */
    private static JSONArray events(Context context, String programId, int days) throws Exception {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long day0 = midnight.getTimeInMillis() / 1000;
        JSONArray channels = new JSONArray(read(context, "channels.json"));
        JSONObject schedule = new JSONObject(read(context, "schedule.json"));
        JSONObject programs = new JSONObject(read(context, "programs.json"));
        JSONArray result = new JSONArray();
        for (int d = 0; d < days; d++) {
            for (int c = 0; c < channels.length(); c++) {
                JSONObject ch = channels.getJSONObject(c);
                JSONArray slots = schedule.getJSONArray(ch.getString("code"));
                for (int i = 0; i < slots.length(); i++) {
                    String pid = slots.getJSONArray(i).getString(1);
                    if (programId != null && !programId.equals(pid)) {
                        continue;
                    }
                    long start = day0 + d * 86400L + minutes(slots.getJSONArray(i).getString(0)) * 60L;
                    long end = day0 + d * 86400L + (i + 1 < slots.length()
                            ? minutes(slots.getJSONArray(i + 1).getString(0)) * 60L : 86400L);
                    JSONObject p = programs.getJSONObject(pid);
                    result.put(new JSONObject().put("_id", (d * 100 + c) * 100 + i + 1)
                            .put("name", p.getString("title")).put("start", start).put("end", end)
                            .put("channel", ch.getString("name")).put("number", ch.getString("number"))
                            .put("program", pid).put("poster", p.optString("poster")));
                }
            }
        }
        return result;
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static String read(Context context, String name) throws Exception {
        InputStream in = context.getAssets().open("epg/" + name);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            data.write(buf, 0, n);
        }
        in.close();
        return data.toString("UTF-8");
    }
}
