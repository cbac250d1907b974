/*
 * Reports the result of posting a comment with a toast. On success it asks the owning activity to
 * load page 1 again, replacing the comments shown so the new one can appear.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Context;
import android.widget.Toast;

import com.xiaomi.mitv.network.api.ApiCallback;
import com.xiaomi.mitv.network.api.ApiResponse;

import valdezo.valdezo.R;

/**
 * Result of posting a comment: on success the comments load again from the first page.
 */
final class CommentPostCallback implements ApiCallback<ApiResponse<Object>> {
    final CommentPopupSendListener owner;
    final Context context;

    CommentPostCallback(CommentPopupSendListener owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void onResult(ApiResponse<Object> response) {
        if (response.isSuccess()) {
            Toast.makeText(context, R.string.screen_shot_share_success, Toast.LENGTH_SHORT).show();
            // Because more is false, the rows are rebuilt rather than appended to, and currentPage
            // goes back to 1 once the load succeeds.
            owner.activity.loadComments(1, false);
        } else {
            Toast.makeText(context, R.string.video_comment_reply_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
