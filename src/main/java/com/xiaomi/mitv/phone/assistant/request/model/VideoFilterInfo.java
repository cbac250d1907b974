/*
 * Serializable because filters travel inside a serialized VideoChannelInfo; tag holds the group's
 * choices as TagInfo.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import java.io.Serializable;

/** A group of tags a category's videos can be filtered by (e.g. "Genre"). */
public class VideoFilterInfo implements Serializable {
    public String name;
    public TagInfo[] tag;

    public String getName() {
        return name;
    }

    public TagInfo[] getTag() {
        return tag;
    }
}
