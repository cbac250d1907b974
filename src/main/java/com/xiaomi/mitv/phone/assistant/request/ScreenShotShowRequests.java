/*
 * Builds ServerRequest objects for the screenshot endpoints. The list calls page by page and size.
 * Posting sends the account and the text as query parameters, and submitting turns the request
 * into a POST of the picture file. Each request is returned unsent, and the caller picks execute
 * or execute with a callback.
 */
package com.xiaomi.mitv.phone.assistant.request;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.mitv.phone.assistant.request.model.ScreenshotReplyInfo;
import com.xiaomi.mitv.phone.assistant.request.model.ScreenshotReplyInfoCollection;

/**
 * Requests of the screenshot show (the assistant's server): the comments on a screenshot, posting
 * one, the replies to a user's comments and sharing a screenshot.
 */
public final class ScreenShotShowRequests {
    private ScreenShotShowRequests() {
    }

    public static ServerRequest<ScreenshotReplyInfoCollection> getCommentReplies(Context context, String userId,
            long timeStamp, int page, int size) {
        // userId is passed as it is, and the long timeStamp goes as decimal text under ts.
        return new ServerRequest<ScreenshotReplyInfoCollection>(context, "/screenshot/replies",
                ScreenshotReplyInfoCollection.class, "user_id", userId, "ts", String.valueOf(timeStamp),
                "page", String.valueOf(page), "size", String.valueOf(size));
    }

    /** A page of the comments on a screenshot, each with that screenshot. */
    public static ServerRequest<ScreenshotReplyInfoCollection> getComments(Context context, String screenshotId,
            int page, int size) {
        return new ServerRequest<ScreenshotReplyInfoCollection>(context, "/screenshot/comments",
                ScreenshotReplyInfoCollection.class, "id", screenshotId, "page", String.valueOf(page),
                "size", String.valueOf(size));
    }

    public static ServerRequest<Object> postComment(Activity activity, String comment, String screenshotId,
            String account) {
        // The comment text travels in the query string rather than in a body, and the answer's
        // data is parsed into an untyped Object.
        return new ServerRequest<Object>(activity, "/screenshot/post", Object.class, "id", screenshotId,
                "account", account, "comment", comment);
    }

    /** Shares the picture file under a subject; the server answers the new screenshot. */
    public static ServerRequest<ScreenshotReplyInfo.ScreenshotInfo> submitScreenshot(Context context, String file,
            String subject, String account) {
        // upload(file) makes this a POST whose body is the file's bytes, while account and subject
        // stay in the URL.
        return new ServerRequest<ScreenshotReplyInfo.ScreenshotInfo>(context, "/screenshot/submit",
                ScreenshotReplyInfo.ScreenshotInfo.class, "account", account, "subject", subject).upload(file);
    }
}
