/*
 * Connects the comment list's end-of-list event to ScreenShotShowActivity.loadComments, asking for
 * the next page to be added after the rows already shown.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.widget.ListView;

import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

/**
 * Load-more handler for the comment list.
 */
final class CommentLoadMoreListener implements ListViewEx.LoadMoreListener {
    final ScreenShotShowActivity activity;

    CommentLoadMoreListener(ScreenShotShowActivity screenShotShowActivity) {
        this.activity = screenShotShowActivity;
    }

    @Override
    public final boolean onLoadMore(ListView listView) {
        LogUtil.trace();
        // Asks for the page after the activity's currentPage. currentPage is not changed here.
        this.activity.loadComments(this.activity.currentPage + 1, true);
        // Returning false keeps the list able to load again; loadComments later sets whether more
        // pages exist.
        return false;
    }
}
