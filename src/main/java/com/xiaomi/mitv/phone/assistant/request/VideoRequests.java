/*
 * Builds ServerRequest objects for the video server: albums, actors, channels, filtered category
 * lists, one video's detail and the banner videos. Each fixes only the path, the Gson type of the
 * answer's data and the query pairs. Nothing is sent until the caller runs execute.
 */
package com.xiaomi.mitv.phone.assistant.request;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mitv.phone.assistant.request.model.ActorDetailInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoAlbumInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoChannelInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoDetailInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoInfo;

import java.util.List;

/**
 * Requests of the video server.
 */
public final class VideoRequests {
    private VideoRequests() {
    }

    /** The videos of one topic (album), asked for the user uid. */
    public static ServerRequest<VideoAlbumInfo> requestAlbumVideos(Context context, int uid, String topicId) {
        // uid goes as decimal text next to topic_id; for example, topic "x" and uid 5 give
        // topic_id=x&uid=5.
        return new ServerRequest<VideoAlbumInfo>(context, "/video/album", VideoAlbumInfo.class,
                "topic_id", topicId, "uid", String.valueOf(uid));
    }

    /** An actor and the actor's videos. */
    public static ServerRequest<ActorDetailInfo> requestActorDetail(Context context, int uid, int actorId) {
        return new ServerRequest<ActorDetailInfo>(context, "/video/actor", ActorDetailInfo.class,
                "actor_id", String.valueOf(actorId), "uid", String.valueOf(uid));
    }

    /** The video categories (channels) with a few videos of each. */
    public static ServerRequest<VideoChannelInfo[]> requestChannels(Context context) {
        return new ServerRequest<VideoChannelInfo[]>(context, "/video/channels", VideoChannelInfo[].class);
    }

    /** The videos of a category that carry every one of the filter tags. */
    public static ServerRequest<VideoInfo[]> requestCategoryVideos(Context context, String categoryId,
            List<Integer> filterIds) {
        // The filter ids are joined with commas into one value; for example, [2, 9] gives
        // filter=2,9. The list must not be null, since TextUtils.join iterates over it.
        return new ServerRequest<VideoInfo[]>(context, "/video/category", VideoInfo[].class,
                "category_id", categoryId, "filter", TextUtils.join(",", filterIds));
    }

    public static ServerRequest<VideoDetailInfo> requestVideoDetail(Context context, String mediaId) {
        // The answer is a single object rather than an array, read as VideoDetailInfo.
        return new ServerRequest<VideoDetailInfo>(context, "/video/detail", VideoDetailInfo.class,
                "media_id", mediaId);
    }

    /** The videos of the banner page. */
    public static ServerRequest<VideoInfo[]> requestBanners(Context context) {
        // Same answer type as requestCategoryVideos, an array of VideoInfo, but with no
        // parameters.
        return new ServerRequest<VideoInfo[]>(context, "/video/banner", VideoInfo[].class);
    }
}
