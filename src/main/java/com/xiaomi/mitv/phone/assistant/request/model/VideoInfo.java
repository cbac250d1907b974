/*
 * Base of VideoDetailInfo; Serializable so videos can travel in Intent extras inside a channel.
 * Screens read id, title and poster through the getters, e.g. when opening a video's detail
 * screen.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import java.io.Serializable;

/**
 * A video of a list: id (the media id), title, poster url, and target (the video app's link,
 * whose "url" parameter holds the video id); the field names are the JSON keys.
 */
public class VideoInfo implements Serializable {
    public String id;
    public String title;
    public String poster;
    public String target;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPoster() {
        return poster;
    }

    public String getTarget() {
        return target;
    }
}
