/*
 * Watches touches on their way to the support layout. ACTION_DOWN records the finger's y, and an
 * upward ACTION_MOVE past the touch slop with the last child at its bottom starts a load. The
 * loading flag blocks further loads until the caller calls setLoading(false), and every event
 * still reaches the support layout so pull-to-refresh keeps working.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.swiperefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The support library's pull-to-refresh, plus "load more": in mode {@link LoadMode#PULL_FROM_END}
 * pulling up at the end of the list calls {@link OnLoadListener#onLoad()} once, until
 * {@link #setLoading(boolean)} false. With setLoadNoFull(true) a list shorter than the screen
 * loads too.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {
    public enum LoadMode {
        PULL_FROM_END
    }

    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener loadListener;
    /**
     * Null until setMode is called, and while null no load ever starts.
     */
    private LoadMode mode;
    private boolean loading;
    private boolean loadNoFull;
    private float downY;
    private final int touchSlop;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    public void setMode(LoadMode mode) {
        this.mode = mode;
    }

    public void setLoadNoFull(boolean loadNoFull) {
        this.loadNoFull = loadNoFull;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setRefreshColorSchemeResources(int... colors) {
        setColorSchemeResources(colors);
    }

    /** The page shows its own load indicator, so there is nothing to colour here. */
    public void setLoadColorSchemeResources(int... colors) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mode == LoadMode.PULL_FROM_END && !loading
                && loadListener != null && downY - ev.getY() > touchSlop) {
            // The last child is taken as the scrolling list. A finger down at y 800 and moved to
            // 770 is a 30 px pull up, which passes a touch slop of 24.
            View list = getChildAt(getChildCount() - 1);
            // At the bottom, the list must also be able to scroll up, that is, be longer than the
            // screen, unless loadNoFull is set.
            if (!list.canScrollVertically(1) && (loadNoFull || list.canScrollVertically(-1))) {
                // Set before onLoad so later moves of the same gesture do not load again.
                loading = true;
                loadListener.onLoad();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
