/*
 * Wraps the topic's video array; getVideo returns that array itself.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

/**
 * A topic (album) of videos.
 */
public class VideoAlbumInfo {
    public VideoInfo[] video;

    public VideoInfo[] getVideo() {
        return video;
    }
}
