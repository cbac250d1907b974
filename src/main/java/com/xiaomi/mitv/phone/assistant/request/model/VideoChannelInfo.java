/*
 * Serializable so VideoHomeView can put the channel list into an Intent extra; every field
 * (strings, the HashMap, and arrays of VideoFilterInfo and VideoDetailInfo, which are Serializable
 * too) must stay serializable for that to work.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A video category (channel): its filters, the count of videos of each filter tag
 * ("filterCount", by tag id), and a few of its videos.
 */
public class VideoChannelInfo implements Serializable {
    public String id;
    public String name;
    public String poster;
    public String icon;
    public VideoFilterInfo[] filter;
    /**
     * Keys are tag ids as strings, e.g. tag id 7 is stored under "7", so a lookup needs
     * String.valueOf(tag.getId()).
     */
    public HashMap<String, Integer> filterCount;
    public VideoDetailInfo[] video;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPoster() {
        return poster;
    }

    public String getIcon() {
        return icon;
    }

    public VideoFilterInfo[] getFilter() {
        return filter;
    }

    public HashMap<String, Integer> getFilterCountInfo() {
        return filterCount;
    }

    public VideoDetailInfo[] getVideo() {
        return video;
    }
}
