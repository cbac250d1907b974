/*
 * Extends the pull-down list with a switch for pulling, a refresh end and a getter that returns
 * the list itself.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The app's list view: a pull-down refresh list whose pulling can be switched off.
 */
public class FlexibleListView extends PullDownRefreshListView {

    public FlexibleListView(Context context) {
        super(context);
    }

    public FlexibleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanPullDown(boolean canPullDown) {
        // The parent reads this on each finger lift. Turning it off blocks new refreshes but does
        // not end one already running.
        this.canPullDown = canPullDown;
    }

    /** No caller asks for loading more, so the list never pages; callers only switch it off. */
    public void setCanLoadMore(boolean canLoadMore) {
    }

    public void completeRefresh() {
        // Clears the refreshing flag so the next pull can trigger again.
        onRefreshComplete();
    }

    public ListView getListView() {
        // The view is already a ListView, so it returns itself.
        return this;
    }
}
