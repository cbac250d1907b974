/*
 * Moves the content over the header by scrolling this whole layout, and enlarges the header by
 * scaling it from its top edge. onInterceptTouchEvent decides on the first move past the slop
 * whether the layout takes the drag: upward while not fully collapsed, or downward when nothing
 * under the finger can scroll further up and the layout is scrolled or zoom is on. onTouchEvent
 * then applies each move to the scroll, clamped to 0..maxScroll, or to the header scale. Up or
 * cancel animates the scale back to 1.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui.pulltozoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A header (first child) over a content view (second child). Dragging up slides the content over
 * the header until dragMarginTop pixels of the header are left; pulling down at the top enlarges
 * the header (when zoom is enabled) until the finger lifts.
 */
public class PullToZoomLayout extends LinearLayout {
    private final int touchSlop;
    private boolean zoomEnabled = true;
    /**
     * Pixels of header still visible when fully collapsed; 0 lets the content cover the whole
     * header.
     */
    private int dragMarginTop;
    /**
     * Y of the last handled event, shared by both touch methods so the drag continues from where
     * interception took it.
     */
    private float lastY;
    /**
     * Once true, the rest of the gesture goes to onTouchEvent instead of the children.
     */
    private boolean dragging;

    public PullToZoomLayout(Context context) {
        this(context, null);
    }

    public PullToZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public View getHeaderView() {
        return getChildAt(0);
    }

    public View getContentView() {
        return getChildAt(1);
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setDragMarginTop(int margin) {
        dragMarginTop = margin;
    }

    private int maxScroll() {
        // Example: a 300 px header with dragMarginTop 60 gives 240. A margin larger than the
        // header gives 0, so the layout cannot collapse.
        return Math.max(0, getHeaderView().getHeight() - dragMarginTop);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View content = getContentView();
        if (content != null && getHeaderView() != null) {
            // The content may cover the collapsed header, so it gets the height above it too.
            int h = MeasureSpec.getSize(heightMeasureSpec) - dragMarginTop;
            // Example: a 1000 px page with dragMarginTop 60 measures the content at exactly 940
            // px, the height it fills when scrolled by 240 over a 300 px header.
            content.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(h, 0), MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                // A negative dy means the finger moved up; collapsing is taken only while some
                // scroll is left.
                boolean collapse = dy < -touchSlop && getScrollY() < maxScroll();
                View content = getContentView();
                // The touch point is moved into the content's coordinates, adding this layout's
                // scroll, so canScrollUp tests the view under the finger.
                boolean expand = dy > touchSlop && (content == null || !canScrollUp(content,
                        ev.getX() + getScrollX() - content.getLeft(), ev.getY() + getScrollY() - content.getTop()))
                        && (getScrollY() > 0 || zoomEnabled);
                if (collapse || expand) {
                    dragging = true;
                    // Before this, lastY stays at the down point, so dy is the total travel since
                    // down. Resetting it here keeps the first handled move from jumping by that
                    // distance.
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    /** Whether v, or a view of it under (x, y) in v's coordinates, can still scroll back toward its top. */
    private static boolean canScrollUp(View v, float x, float y) {
        if (v.canScrollVertically(-1)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            // Children are walked from last to first, so the topmost drawn child is tested first.
            // Only visible children containing the point are checked, each with the point moved
            // into its own coordinates.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View c = group.getChildAt(i);
                float cx = x + group.getScrollX() - c.getLeft();
                float cy = y + group.getScrollY() - c.getTop();
                if (c.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < c.getWidth() && cy < c.getHeight()
                        && canScrollUp(c, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View header = getHeaderView();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // A finger moving down has dy > 0 and lowers the scroll: scrollY 100 with dy 30
                // gives 70.
                int target = (int) (getScrollY() - dy);
                if (target >= 0) {
                    scrollTo(0, Math.min(target, maxScroll()));
                } else if (zoomEnabled && header.getHeight() > 0) {
                    float scale = Math.min(1.5f, header.getScaleX() + dy / header.getHeight());
                    // A pivot at the top keeps the header's top edge fixed, so the header grows
                    // downward.
                    header.setPivotY(0);
                    header.setScaleX(Math.max(1f, scale));
                    header.setScaleY(Math.max(1f, scale));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Only the zoom springs back; the scroll position stays where the drag left it.
                header.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
                return true;
            default:
                return true;
        }
    }
}
