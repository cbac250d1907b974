/*
 * Pages the replies list of ScreenShotShowCommentRepliesActivity by moving its page counter
 * forward before asking for that page.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.widget.ListView;

import com.evlerio.phone.remotecontroller.widget.ListViewEx;

/**
 * Load-more handler of the replies: asks for the next page while fewer replies than the user has
 * are shown; returns true (nothing more) once all are.
 */
final class RepliesLoadMoreListener implements ListViewEx.LoadMoreListener {
    final ScreenShotShowCommentRepliesActivity activity;

    RepliesLoadMoreListener(ScreenShotShowCommentRepliesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLoadMore(ListView listView) {
        // With repliesCount 25 and 20 rows shown, the page number goes up by one and that page is
        // requested; at 25 or more rows the list reports that it is done.
        if (activity.adapter.getCount() >= activity.repliesCount) {
            return true;
        }
        activity.page += 1;
        activity.loadPage(activity.page);
        return false;
    }
}
