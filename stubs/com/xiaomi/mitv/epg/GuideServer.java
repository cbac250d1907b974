package com.xiaomi.mitv.epg;

import android.content.Context;
import android.net.Uri;

import com.xiaomi.mitv.standin.LoopbackHttp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.ServerSocket;
import java.util.Calendar;

/**
 * Stand-in for the TV-guide server: a small HTTP server on loopback serving the data files in the
 * assets folder "epg" (channels.json, schedule.json: each channel's daily slots "HH:mm" + programme
 * id, programs.json, home.json, comments.json, notification.json). Events are built from the
 * schedule for the seven days from the run's day on, so "now" and the week are always filled.
 * Every reply is {"status":0,"data":...}; paths: /epg/channels, /epg/events/all,
 * /epg/channel/events?code=, /epg/program?id=, /epg/home, /epg/events/top,
 * /epg/events/category?id=, /epg/search?q=, /epg/comments?program=, POST /epg/comment,
 * /epg/user/notification, /epg/user/notifications?type=user|system, POST /epg/comment/reply,
 * the catalog's /tv/live/media?medianame=, and the videos' comments (kept with the programmes'):
 * /video/comments?media_id=&ott=&sort=hot|latest&page=&size=, POST /video/comment, POST
 * /video/comment/agree (answers {"code":0}). A second URL (another port) starts a second server.
 */
public class GuideServer {
    private static ServerSocket server;

    /** Starts the stand-in on the URL's port when the URL is a loopback one and none runs yet. */
    public static synchronized void startIfLocal(final Context context, String url) {
        Uri uri = Uri.parse(url);
        if ((server != null && server.getLocalPort() == uri.getPort()) || !"127.0.0.1".equals(uri.getHost())) {
            return;
        }
        // One request at a time: an answer is written out while another request may add to its list.
        ServerSocket started = LoopbackHttp.start(uri.getPort(), "GuideServer", (request, posted) -> {
            synchronized (GuideServer.class) {
                Object data = answer(context, request, new String(posted, "UTF-8"));
                return new JSONObject().put("status", 0).put("data", data).toString();
            }
        });
        if (started != null) {
            server = started;
        }
    }

    private static Object answer(Context context, Uri uri, String posted) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JSONObject programs = new JSONObject(read(context, "programs.json"));
        switch (uri.getPath()) {
            case "/epg/channels":
                return new JSONArray(read(context, "channels.json"));
            case "/epg/user/notification":
                return notices(context, uri.getQueryParameter("uid"));
            case "/epg/user/notifications": { // ?type=user|system: that list, counted as read from now on
                JSONObject n = notices(context, uri.getQueryParameter("uid"));
                String type = uri.getQueryParameter("type");
                for (String key : "user".equals(type) ? new String[] {"new_agree_count", "new_reply_comment_count"}
                        : new String[] {"new_sys_notification_count"}) {
                    n.put(key, 0);
                }
                return n.getJSONArray(type);
            }
            case "/epg/comment/reply": { // kept among the comments of the programme of the comment replied to
                JSONObject r = new JSONObject(posted);
                JSONArray user = new JSONObject(read(context, "notification.json")).getJSONArray("user");
                for (int i = 0; i < user.length(); i++) {
                    if (user.getJSONObject(i).getString("_id").equals(r.getString("_id"))) {
                        String program = user.getJSONObject(i).getString("programid");
                        r.put("reply_to", r.get("_id")).put("_id", "r" + now + i).put("program", program).put("time", now);
                        comments(context, program).put(r);
                        return r;
                    }
                }
                throw new Exception("no such comment");
            }
            case "/epg/events/all": {
                JSONArray channels = new JSONArray();
                JSONArray list = new JSONArray(read(context, "channels.json"));
                for (int i = 0; i < list.length(); i++) {
                    String code = list.getJSONObject(i).getString("code");
                    channels.put(new JSONObject().put("code", code)
                            .put("events", events(context, null, code, 1)));
                }
                return new JSONObject().put("channel", channels);
            }
            case "/epg/channel/events":
                return events(context, null, uri.getQueryParameter("code"), 7);
            case "/epg/program": {
                String id = uri.getQueryParameter("id");
                return programs.getJSONObject(id).put("_id", id).put("events", events(context, id, null, 7));
            }
            case "/epg/home": {
                JSONObject home = new JSONObject(read(context, "home.json"));
                JSONArray banner = new JSONArray();
                JSONArray week = events(context, null, null, 7);
                for (int i = 0; i < home.getJSONArray("banner").length(); i++) {
                    JSONObject b = home.getJSONArray("banner").getJSONObject(i);
                    JSONObject e = select(week, "program", b.getString("program"), now, 1).getJSONObject(0);
                    banner.put(e.put("banner_poster", b.optString("banner_poster")));
                }
                return home.put("banner", banner).put("hot_program", select(week, null, null, now, 0));
            }
            case "/epg/events/top":
                return select(events(context, null, null, 1), null, null, now, 0);
            case "/epg/events/category":
                return select(events(context, null, null, 1), "genre", uri.getQueryParameter("id"), now, 20);
            case "/epg/search":
                return select(events(context, null, null, 7), "name", uri.getQueryParameter("q"), now, 20);
            case "/epg/comments":
                return comments(context, uri.getQueryParameter("program"));
            case "/epg/comment": {
                JSONObject c = new JSONObject(posted);
                JSONArray list = comments(context, c.getString("program"));
                c.put("_id", "c" + now + list.length()).put("time", now).put("agree_count", 0);
                return list.put(c).getJSONObject(list.length() - 1);
            }
            case "/video/comments": { // one page of a video's comments of one ott, sorted, the first with the count
                JSONArray all = comments(context, uri.getQueryParameter("media_id"));
                java.util.List<JSONObject> list = new java.util.ArrayList<JSONObject>();
                for (int i = all.length() - 1; i >= 0; i--) {
                    if (String.valueOf(all.getJSONObject(i).optInt("ott")).equals(uri.getQueryParameter("ott"))) {
                        list.add(all.getJSONObject(i));
                    }
                }
                String key = "hot".equals(uri.getQueryParameter("sort")) ? "agree_count" : "time";
                list.sort((x, y) -> Long.compare(y.optLong(key), x.optLong(key)));
                int size = Integer.parseInt(uri.getQueryParameter("size"));
                JSONArray page = new JSONArray();
                for (int i = (Integer.parseInt(uri.getQueryParameter("page")) - 1) * size; i < list.size() && page.length() < size; i++) {
                    page.put(new JSONObject(list.get(i).toString()));
                }
                return page.length() == 0 ? page : page.put(0, page.getJSONObject(0).put("count", list.size()));
            }
            case "/video/comment": { // kept with the comments of its video
                JSONObject c = new JSONObject(posted);
                JSONArray list = comments(context, c.getString("programid"));
                list.put(c.put("_id", "v" + now + list.length()).put("time", now).put("agree_count", 0));
                return new JSONObject().put("code", 0);
            }
            case "/video/comment/agree": { // {_id, agree}: the comment's agree count goes one up or down
                JSONObject a = new JSONObject(posted);
                for (JSONArray list : COMMENTS.values()) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject c = list.getJSONObject(i);
                        if (c.getString("_id").equals(a.getString("_id"))) {
                            c.put("agree_count", c.optInt("agree_count") + (a.getBoolean("agree") ? 1 : -1));
                            return new JSONObject().put("code", 0);
                        }
                    }
                }
                throw new Exception("no such comment");
            }
            case "/tv/live/media": {
                JSONArray media = new JSONArray();
                for (java.util.Iterator<String> ids = programs.keys(); ids.hasNext(); ) {
                    JSONObject p = programs.getJSONObject(ids.next());
                    if (p.has("media") && p.getString("title").equals(uri.getQueryParameter("medianame"))) {
                        media.put(new JSONObject().put("mediaid", p.getInt("media")).put("medianame", p.getString("title")));
                    }
                }
                return media;
            }
        }
        throw new Exception("no such path");
    }

    private static final java.util.Map<String, JSONObject> NOTICES = new java.util.HashMap<String, JSONObject>();

    /** The user's notices (counts, lists "user" and "system"), first taken from notification.json. */
    private static synchronized JSONObject notices(Context context, String uid) throws Exception {
        if (!NOTICES.containsKey(uid)) {
            NOTICES.put(uid, new JSONObject(read(context, "notification.json")));
        }
        return NOTICES.get(uid);
    }

    private static final java.util.Map<String, JSONArray> COMMENTS = new java.util.HashMap<String, JSONArray>();

    /** The comments kept for the programme, first taken from comments.json. */
    private static synchronized JSONArray comments(Context context, String programId) throws Exception {
        if (!COMMENTS.containsKey(programId)) {
            COMMENTS.put(programId, new JSONObject(read(context, "comments.json")).optJSONArray(programId));
        }
        if (COMMENTS.get(programId) == null) {
            COMMENTS.put(programId, new JSONArray());
        }
        return COMMENTS.get(programId);
    }

    /**
     * The events not ended by now whose key (program, genre, or name, matched in part) holds the
     * value: with limit 0 only those airing now, else at most limit of them, one per programme.
     */
    private static JSONArray select(JSONArray events, String key, String value, long now, int limit)
            throws Exception {
        JSONArray result = new JSONArray();
        java.util.Set<String> seen = new java.util.HashSet<String>();
        for (int i = 0; i < events.length() && (limit == 0 || result.length() < limit); i++) {
            JSONObject e = events.getJSONObject(i);
            boolean match = key == null || (key.equals("name")
                    ? e.getString("name").toLowerCase().contains(value.toLowerCase())
                    : value.equals(e.getString(key)));
            if (match && e.getLong("end") > now && (limit > 0 ? seen.add(e.getString("program"))
                    : e.getLong("start") <= now)) {
                result.put(e);
            }
        }
        return result;
    }

    /** The events, by start, of the given days from today on, of one programme and/or channel (null: all). */
    private static JSONArray events(Context context, String programId, String channelCode, int days)
            throws Exception {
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
                if (channelCode != null && !channelCode.equals(ch.getString("code"))) {
                    continue;
                }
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
                            .put("program", pid).put("poster", p.optString("poster"))
                            .put("genre", p.optString("genre")));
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
        return LoopbackHttp.readAsset(context, "epg/" + name);
    }
}
