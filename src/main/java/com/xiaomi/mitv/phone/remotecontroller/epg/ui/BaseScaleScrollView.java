/*
 * Scroll view that stretches its first child vertically, anchored at the child's bottom edge,
 * while the user keeps dragging upward once the content is scrolled to its end. On release it
 * animates the stretch back. The touch handling only adjusts scale and always passes the event on
 * to ScrollView, so normal scrolling is unchanged.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ScrollView;

import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

public class BaseScaleScrollView extends ScrollView {
    /**
     * Scale added per pixel of drag: dragging 100 px past the end gives scaleY 1 - (-100 ×
     * 0.00008) = 1.008.
     */
    private static final float SCALE_FACTOR = 0.00008f;
    private final String TAG = BaseScaleScrollView.class.getCanonicalName();
    private float lastTouchY;
    private int scrollThreshold = -1;
    /**
     * Pixels the finger must travel upward past the bottom before stretching starts; every
     * constructor copies it into scrollThreshold.
     */
    private static final int MAX_SCROLL_THRESHOLD = 10;
    private boolean isScaled = false;

    public BaseScaleScrollView(Context context) {
        super(context);
        scrollThreshold = MAX_SCROLL_THRESHOLD;
    }

    public BaseScaleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollThreshold = MAX_SCROLL_THRESHOLD;
    }

    public BaseScaleScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scrollThreshold = MAX_SCROLL_THRESHOLD;
    }

    /**
     * True when the child's bottom is at or above the view's bottom edge, which includes a child
     * shorter than the view.
     */
    private boolean isAtBottom() {
        return getChildAt(0).getHeight() <= getHeight() + getScrollY();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getChildCount() > 0) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    lastTouchY = ev.getY();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    //放手时,如果当前是放大状态,则执行回弹动画
                    if (isScaled) {
                        final float scaleY = getChildAt(0).getScaleY();
                        // The real scale is reset at once, and the animation then plays from the
                        // old scale to 1 around the bottom edge over 300 ms, so the child looks
                        // continuous.
                        getChildAt(0).setScaleY(1F);
                        ScaleAnimation scaleAnimation = new ScaleAnimation(1F, 1F, scaleY, 1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 1F);
                        scaleAnimation.setDuration(300);
                        getChildAt(0).startAnimation(scaleAnimation);
                        isScaled = false;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    //当ScrollView滑动到最底部时才进行放大效果
                    boolean atBottomFinal = false;
                    if (!isAtBottom()) {
                        // While not at the bottom, the reference point follows the finger, so dy
                        // counts only the drag made after reaching the end.
                        lastTouchY = ev.getY();
                    } else {
                        int dy = (int) (ev.getY() - lastTouchY);
                        boolean atBottom = isAtBottom();
                        // dy is negative for upward drags, so stretching starts once it passes -10
                        // px.
                        if (atBottom && dy < -scrollThreshold) {
                            atBottomFinal = true;
                        }
                        if (atBottomFinal) {
                            LogUtil.trace();
                            getChildAt(0).setPivotY(getChildAt(0).getHeight());
                            getChildAt(0).setScaleY(1F - (float) dy * SCALE_FACTOR);
                            isScaled = true;
                        }
                    }
                    break;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
