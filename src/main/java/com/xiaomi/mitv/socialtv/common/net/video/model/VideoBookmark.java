/*
 * fromJson copies three string fields from an org.json object into a new instance.
 */
package com.xiaomi.mitv.socialtv.common.net.video.model;

import org.json.JSONObject;

/** A video entry (id, name, poster); null from fromJson when the object has no id. */
public class VideoBookmark {
    public String id;
    public String name;
    public String poster;

    public static VideoBookmark fromJson(JSONObject json) {
        if (json == null || !json.has("id")) {
            return null;
        }
        VideoBookmark v = new VideoBookmark();
        // optString never returns null, so a missing name or poster still gives a non-null field.
        v.id = json.optString("id");
        v.name = json.optString("name");
        v.poster = json.optString("poster");
        return v;
    }
}
