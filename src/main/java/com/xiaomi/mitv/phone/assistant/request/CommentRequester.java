/*
 * Comment requests do not use ServerRequest. They go through EpgDataManager with a query string
 * built here, wrapped in CommentRequest so callers still receive an ApiResponse. Episode lists use
 * ServerRequest like the other servers.
 */
package com.xiaomi.mitv.phone.assistant.request;

import android.content.Context;
import android.net.Uri;

import com.xiaomi.mitv.network.api.ApiCallback;
import com.xiaomi.mitv.network.api.ApiResponse;
import com.xiaomi.mitv.phone.assistant.request.model.VideoComment;
import com.xiaomi.mitv.phone.assistant.request.model.VideoEpisodeInfo;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDataManager;

/**
 * A video's comments, from the comment server (the guide server, which keeps the comments of
 * programmes and videos), and its episodes, from the video server.
 */
public final class CommentRequester {
    private CommentRequester() {
    }

    /** One page of the video's comments of the ott source: the most agreed first when hot, else the latest. */
    public static CommentRequest createHotCommentRequest(Context context, boolean hot, String mediaId,
            int ott, int page, int size) {
        // Only mediaId is URI-encoded. For example, hot, media "a b", ott 1, page 0 and size 20
        // give /video/comments?media_id=a%20b&ott=1&sort=hot&page=0&size=20.
        return new CommentRequest("/video/comments?media_id=" + Uri.encode(mediaId) + "&ott=" + ott
                + "&sort=" + (hot ? "hot" : "latest") + "&page=" + page + "&size=" + size);
    }

    public static void requestComments(Context context, String mediaId, int ott, int page, int size,
            ApiCallback<ApiResponse<VideoComment[]>> callback) {
        // Always asks for the latest comments; hot ordering is only reachable through
        // createHotCommentRequest directly.
        createHotCommentRequest(context, false, mediaId, ott, page, size).execute(callback);
    }

    public static ServerRequest<VideoEpisodeInfo> requestEpisodes(Context context, int sourceType, String mediaId) {
        return new ServerRequest<VideoEpisodeInfo>(context, "/video/episodes", VideoEpisodeInfo.class,
                "source", String.valueOf(sourceType), "media_id", mediaId);
    }

    public static final class CommentRequest {
        private final String path;

        CommentRequest(String path) {
            this.path = path;
        }

        /** The callback gets the comments (code 0), or code -1 when the server gave none. */
        public void execute(final ApiCallback<ApiResponse<VideoComment[]>> callback) {
            // Any non-null data counts as success with code 0, whatever code the server itself
            // gave. Null data becomes code -1, so callers check the code before reading the data.
            EpgDataManager.getInstance().request(path, VideoComment[].class, false, data ->
                    callback.onResult(new ApiResponse<VideoComment[]>(data == null ? -1 : 0, (VideoComment[]) data)));
        }
    }
}
