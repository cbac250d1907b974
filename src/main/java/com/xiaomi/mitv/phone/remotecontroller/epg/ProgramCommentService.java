/*
 * A singleton that sends comment and notification calls through EpgDataManager's request and post.
 * Programme comments use typed replies passed to an OnDataUpdated listener. Video comment calls go
 * through the private post, which turns the reply into a JSONObject and reports OK or SERVER_ERROR
 * to a ResultCallback. Ids placed in query strings are encoded with Uri.encode, so characters such
 * as & or spaces cannot split the query.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.phone.assistant.model.VideoCommentAdapterData;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.ProgramComment;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.UserNotification;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKDeviceTypeLoader;
import com.xiaomi.mitv.phone.remotecontroller.utils.UserUtils;
import com.xiaomi.mitv.socialtv.common.net.NetResponses;

import org.json.JSONObject;

import java.util.List;

/**
 * The programme comments of the guide server.
 */
public class ProgramCommentService {
    private static ProgramCommentService instance;

    public static synchronized ProgramCommentService getInstance() {
        if (instance == null) {
            instance = new ProgramCommentService();
        }
        return instance;
    }

    /** The user's unread notification counts (a UserNotification, or null). */
    public void fetchUserNotification(String userId, EpgManager.OnDataUpdated listener) {
        // false is passed as the third argument of request.
        EpgDataManager.getInstance().request("/epg/user/notification?uid=" + Uri.encode(userId),
                UserNotification.class, false, listener);
    }

    /** The programme's comments (a List of ProgramComment, or null). */
    public void getComments(String programId, EpgManager.OnDataUpdated listener) {
        EpgDataManager.getInstance().request("/epg/comments?program=" + Uri.encode(programId),
                new TypeToken<List<ProgramComment>>() {}.getType(), false, listener);
    }

    /** Posts the user's comment on the programme (the stored ProgramComment, or null). */
    public void sendComment(String programId, String content, EpgManager.OnDataUpdated listener) {
        ProgramComment comment = new ProgramComment();
        comment.program = programId;
        comment.content = content;
        // The nickname is read from UserUtils when the comment is sent.
        comment.owner_nickname = UserUtils.getNickname();
        EpgDataManager.getInstance().post("/epg/comment", new Gson().toJson(comment),
                ProgramComment.class, false, listener);
    }

    /** Posts the user's reply to the comment; the server keeps it among the programme's comments. */
    public void reply(String commentId, String content) {
        ProgramComment comment = new ProgramComment();
        comment._id = commentId;
        comment.content = content;
        comment.owner_nickname = UserUtils.getNickname();
        // The empty callback discards the reply, so the caller never learns whether the reply was
        // stored.
        EpgDataManager.getInstance().post("/epg/comment/reply", new Gson().toJson(comment),
                ProgramComment.class, false, data -> { });
    }

    /** Agrees with a video's comment, or takes the agreement back; the callback gets {"code":n}. */
    public void agreeComment(String commentId, boolean agree, DKDeviceTypeLoader.ResultCallback callback) {
        JsonObject body = new JsonObject();
        // The body is {"_id": commentId, "agree": true or false}.
        body.addProperty("_id", commentId);
        body.addProperty("agree", agree);
        post("/video/comment/agree", body.toString(), callback);
    }

    /** Posts the comment (or reply) written on a video; the callback gets {"code":n}. */
    public void sendComment(VideoCommentAdapterData comment, DKDeviceTypeLoader.ResultCallback callback) {
        // text_content is copied into content on the object passed in, so the caller's object is
        // changed before it is serialised.
        comment.content = comment.text_content;
        post("/video/comment", new Gson().toJson(comment), callback);
    }

    /**
     * The reply's JsonObject text is parsed again as an org.json JSONObject. A null reply or a
     * parse failure gives SERVER_ERROR with null. Any parsed reply gives OK, whatever "code" it
     * contains.
     */
    private static void post(String path, String body, final DKDeviceTypeLoader.ResultCallback callback) {
        EpgDataManager.getInstance().post(path, body, JsonObject.class, false, data -> {
            JSONObject json = null;
            try {
                json = data == null ? null : new JSONObject(data.toString());
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            callback.onResult(json != null ? NetResponses.NetResultCode.OK : NetResponses.NetResultCode.SERVER_ERROR, json);
        });
    }
}
