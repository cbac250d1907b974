package com.xiaomi.mitv.phone.assistant.request;

import android.content.Context;

import com.xiaomi.mitv.phone.assistant.request.model.VideoAlbumInfo;

/**
 * Requests of the video server.
 */
public final class VideoRequests {
    private VideoRequests() {
    }

    /** The videos of one topic (album), asked for the user uid. */
    public static ServerRequest<VideoAlbumInfo> requestAlbumVideos(Context context, int uid, String topicId) {
        return new ServerRequest<VideoAlbumInfo>(context, "/video/album", VideoAlbumInfo.class,
                "topic_id", topicId, "uid", String.valueOf(uid));
    }
}
