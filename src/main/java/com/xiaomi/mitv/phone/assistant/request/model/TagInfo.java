/*
 * A tag set through its constructor; Serializable so filters holding tags can travel inside a
 * serialized VideoChannelInfo.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import java.io.Serializable;

/** A tag of a category filter (e.g. a genre or a year). */
public class TagInfo implements Serializable {
    /**
     * A boxed Integer, so an id can be absent (null) rather than 0.
     */
    public Integer id;
    public String name;

    public TagInfo(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
