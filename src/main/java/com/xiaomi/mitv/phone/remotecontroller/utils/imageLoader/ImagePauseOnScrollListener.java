/*
 * Pauses the shared image loader only during a fling; any other scroll state, idle or touch
 * scrolling, clears the pause and wakes waiting loads.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader;

import android.widget.AbsListView;

/**
 * Holds image loading while the list is flung, and lets it go on when the list settles.
 */
public class ImagePauseOnScrollListener implements AbsListView.OnScrollListener {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ImageLoader.setPaused(scrollState == SCROLL_STATE_FLING);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
