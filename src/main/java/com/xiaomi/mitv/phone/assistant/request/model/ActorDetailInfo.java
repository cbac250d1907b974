/*
 * Gson fills name and video from the answer, and the getters return them unchanged.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

/** An actor and the actor's videos. */
public class ActorDetailInfo {
    public String name;
    public VideoInfo[] video;

    public String getName() {
        return name;
    }

    public VideoInfo[] getVideo() {
        return video;
    }
}
