/*
 * fromJson walks the data array and turns each object entry into a Group holding its name and
 * those VideoBookmark entries that have an id. getGroup then reads the groups by position.
 */
package com.xiaomi.mitv.socialtv.common.net.video.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Video search results in named groups: {"data":[{"name":..,"videos":[..]}]}. */
public class VideoSearchResult {
    private final List<Group> groups = new ArrayList<Group>();

    public static class Group {
        public String name;
        public List<VideoBookmark> videos = new ArrayList<VideoBookmark>();
    }

    public static VideoSearchResult fromJson(JSONObject json) {
        // Returns null when the input is null or has no data array; an empty array gives a result
        // with no groups.
        JSONArray data = json != null ? json.optJSONArray("data") : null;
        if (data == null) {
            return null;
        }
        VideoSearchResult result = new VideoSearchResult();
        for (int i = 0; i < data.length(); i++) {
            JSONObject g = data.optJSONObject(i);
            // Entries that are not objects are skipped, so group positions count only object
            // entries; for example, data [obj, 5, obj] yields groups 0 and 1.
            if (g == null) {
                continue;
            }
            Group group = new Group();
            group.name = g.optString("name");
            JSONArray videos = g.optJSONArray("videos");
            for (int j = 0; videos != null && j < videos.length(); j++) {
                VideoBookmark v = VideoBookmark.fromJson(videos.optJSONObject(j));
                if (v != null) {
                    group.videos.add(v);
                }
            }
            result.groups.add(group);
        }
        return result;
    }

    public Group getGroup(int index) {
        // Returns null for an index past the last group.
        return index < groups.size() ? groups.get(index) : null;
    }
}
