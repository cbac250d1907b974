/*
 * Extends VideoInfo, so it serializes with the channel list; getName returns the title, giving
 * screens that ask for a name the same text.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

/**
 * A video with its details: description, actors, episode count ("total", 0 for a film), and
 * "ott", the online source whose episodes come in groups (0: none).
 */
public class VideoDetailInfo extends VideoInfo {
    public String desc;
    public ActorInfo[] actors;
    public int total;
    public int ott;

    public String getName() {
        return getTitle();
    }

    /** An actor of the video. */
    public static class ActorInfo implements java.io.Serializable {
        public int id;
        public String name;
    }
}
