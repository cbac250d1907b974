package com.xiaomi.mitv.phone.assistant.request.model;

/**
 * A video of a list: id (the media id), title, and poster url; the field names
 * are the JSON keys.
 */
public class VideoInfo {
    public String id;
    public String title;
    public String poster;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPoster() {
        return poster;
    }
}
