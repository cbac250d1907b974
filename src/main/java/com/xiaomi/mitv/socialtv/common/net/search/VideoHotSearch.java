/*
 * Immutable once built: video and group are final and stored as given, with no null checks.
 */
package com.xiaomi.mitv.socialtv.common.net.search;

import com.xiaomi.mitv.socialtv.common.net.video.model.VideoBookmark;

/** A hot-searched video of a named group. */
public class VideoHotSearch extends HotSearchItem {
    public final VideoBookmark video;
    public final String group;

    public VideoHotSearch(VideoBookmark video, String group) {
        this.video = video;
        this.group = group;
    }
}
