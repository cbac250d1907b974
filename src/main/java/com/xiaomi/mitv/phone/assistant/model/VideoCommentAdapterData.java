/*
 * Builds the comment-list model from server comments: fromVideoComments copies each VideoComment
 * into this subclass, which adds the reply, posting and video fields.
 */
package com.xiaomi.mitv.phone.assistant.model;

import com.google.gson.Gson;
import com.xiaomi.mitv.phone.assistant.request.model.VideoComment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A comment as the comment lists show and post it: a VideoComment with the text written, the
 * video (programid, name, poster, ott) and the id of the comment answered.
 */
public class VideoCommentAdapterData extends VideoComment {
    public String i_reply_comment_id;
    public String text_content;
    public String programid;
    public String program_name;
    public String program_poster;
    public int ott;

    public static List<VideoCommentAdapterData> fromVideoComments(VideoComment[] comments) {
        if (comments == null) {
            return new ArrayList<VideoCommentAdapterData>();
        }
        // A Gson round trip turns each VideoComment into a new VideoCommentAdapterData with the
        // same field values. The result is a growable ArrayList, and a null array gives an empty
        // list rather than null.
        Gson gson = new Gson();
        return new ArrayList<VideoCommentAdapterData>(Arrays.asList(
                gson.fromJson(gson.toJson(comments), VideoCommentAdapterData[].class)));
    }
}
