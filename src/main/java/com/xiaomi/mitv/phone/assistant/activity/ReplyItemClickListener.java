/*
 * Opens ScreenShotShowActivity for the screenshot behind a tapped reply. It passes the
 * screenshot's id and picture url as the "id" and "url" extras, which that activity reads in
 * onCreate.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.mitv.phone.assistant.request.model.ScreenshotReplyInfo;

/**
 * A tapped reply opens the screenshot it was written on.
 */
final class ReplyItemClickListener implements AdapterView.OnItemClickListener {
    final ScreenShotShowCommentRepliesActivity activity;

    ReplyItemClickListener(ScreenShotShowCommentRepliesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ScreenshotReplyInfo.ScreenshotInfo shot = activity.adapter.getItem(position).getScreenshotInfo();
        // A reply with no screenshot info does nothing when tapped.
        if (shot != null) {
            activity.startActivity(new Intent(activity, ScreenShotShowActivity.class)
                    .putExtra("id", shot.getId()).putExtra("url", shot.getUrl()));
        }
    }
}
