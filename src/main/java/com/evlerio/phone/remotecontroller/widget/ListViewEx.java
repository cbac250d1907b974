/*
 * A ListView that installs its own scroll listener to start paged loads and watches raw touches
 * for a downward pull at the top. The internal listener forwards every scroll event to the
 * caller's listener, then calls loadMore once the last row is on screen. loadMore runs only while
 * canLoadMore is set and no load is pending, so the owner must call setLoadMorePhaseFinished(true)
 * after each load. Touch handling only observes events and never changes how the list scrolls.
 */
package com.evlerio.phone.remotecontroller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evlerio.phone.remotecontroller.swipe.SwipeScrollListener;

/**
 * A ListView that asks for more rows when the last row shows (showing a load-more view while a
 * load runs) and reports pulls down past its top to a SwipeScrollListener.
 */
public class ListViewEx extends ListView {

    public interface LoadMoreListener {
        /** Returns true if nothing more will come. */
        boolean onLoadMore(ListView view);
    }

    private LoadMoreListener loadMoreListener;
    private OnScrollListener userScrollListener;
    private View loadMoreView;
    private boolean canLoadMore;
    private boolean loading;
    private SwipeScrollListener swipeListener;
    private float swipeStartY = -1;

    public ListViewEx(Context context) {
        this(context, null);
    }

    public ListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered through super so the overridden setOnScrollListener cannot replace it.
        // Listeners from callers are kept in userScrollListener instead.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, first, visible, total);
                }
                // The end is reached when the last visible index meets the count, e.g. first 10 +
                // visible 5 >= total 15. An empty list (total 0) never loads.
                if (total > 0 && first + visible >= total) {
                    loadMore();
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * The footer is added as non-selectable and stays hidden until a load starts.
     */
    public void setLoadMoreView(View view) {
        loadMoreView = view;
        view.setVisibility(GONE);
        addFooterView(view, null, false);
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /** Ends the running load (finished true) so the next reach of the end loads again. */
    public void setLoadMorePhaseFinished(boolean finished) {
        // Passing false marks a load as running, which blocks loadMore until true is passed.
        loading = !finished;
        if (finished && loadMoreView != null) {
            loadMoreView.setVisibility(GONE);
        }
    }

    private void loadMore() {
        if (!canLoadMore || loading || loadMoreListener == null) {
            return;
        }
        // Set before the callback so that a scroll event raised during onLoadMore cannot start a
        // second load.
        loading = true;
        if (loadMoreView != null) {
            loadMoreView.setVisibility(VISIBLE);
        }
        // A true return means no more data, and loading stays off until setCanLoadMore(true) is
        // called.
        if (loadMoreListener.onLoadMore(this)) {
            canLoadMore = false;
            setLoadMorePhaseFinished(true);
        }
    }

    public void setShowTopSwipeView(View view) {
        addHeaderView(view, null, false);
    }

    public void setShowBottomSwipeView(View view) {
        addFooterView(view, null, false);
    }

    public void setOnSwipeScrollListener(SwipeScrollListener listener) {
        swipeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeListener != null) {
            // The list is at the top when row 0 is first and its top has not scrolled above the
            // padding. An empty list counts as at the top.
            boolean atTop = getFirstVisiblePosition() == 0
                    && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // The first move seen at the top records the pull's start Y. Later moves keep
                    // reporting, even after the list leaves the top, until the gesture ends.
                    if (swipeStartY < 0 && atTop) {
                        swipeStartY = ev.getY();
                        swipeListener.onSwipeStart();
                    } else if (swipeStartY >= 0) {
                        // dis is a third of the height and slide is clamped at 0, e.g. a height of
                        // 900 and a move 120 px below the start give onSwipe(300, 120).
                        swipeListener.onSwipe(getHeight() / 3, (int) Math.max(0, ev.getY() - swipeStartY));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (swipeStartY >= 0) {
                        swipeStartY = -1;
                        swipeListener.onSwipeEnd();
                    }
                    break;
                default:
                    break;
            }
        }
        // The ListView's result is returned unchanged, so swipe tracking never consumes a touch.
        return super.onTouchEvent(ev);
    }
}
