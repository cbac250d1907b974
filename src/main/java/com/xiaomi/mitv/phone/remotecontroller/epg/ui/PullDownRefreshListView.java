/*
 * Watches the down and up touch events. A pull counts only if the finger went down while the list
 * was at its top and travelled far enough before lifting. The refreshing flag blocks repeated
 * calls until onRefreshComplete clears it.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list that asks its listener to refresh when it is pulled down from its top by more than a
 * fifth of its height; onRefreshComplete ends the refresh.
 */
public class PullDownRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    protected boolean canPullDown = true;
    private OnRefreshListener refreshListener;
    private boolean refreshing;
    /**
     * Set to -1 when the gesture did not start at the top, or after an up event, so that gesture
     * cannot trigger.
     */
    private float downY = -1;

    public PullDownRefreshListView(Context context) {
        super(context);
    }

    public PullDownRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // At the top means the first row is visible and its top edge is not scrolled above
                // the list; an empty list counts as at the top.
                boolean atTop = getFirstVisiblePosition() == 0
                        && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
                downY = atTop ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // Example: with a height of 1000, integer division gives a 200 threshold, so a
                // pull of 250 triggers and one of 200 does not.
                if (downY >= 0 && ev.getY() - downY > getHeight() / 5 && canPullDown
                        && !refreshing && refreshListener != null) {
                    // Set before the listener runs, so a listener that lifts again during the
                    // callback cannot start a second refresh.
                    refreshing = true;
                    refreshListener.onRefresh();
                }
                downY = -1;
                break;
        }
        // Every event still reaches ListView, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }
}
