/*
 * Abstract text view that reports taps and held presses to subclasses through onPress and
 * onRelease. ACTION_DOWN marks the view pressed, stops parents from intercepting and arms a 700 ms
 * timer. If the finger is still down when it fires, the handler calls onPress(true) and re-posts
 * itself every pressInterval ms. A quick release reaches onPress(false) through a GestureDetector
 * whose own long-press detection is off, and every release or cancel calls onRelease with whether
 * any repeats ran.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

public abstract class IRLongPressTextViewWidget extends TextView {
    private static final String TAG = "IRLongPressWidget";

    public IRLongPressTextViewWidget(Context context) {
        super(context);
        initGestureDetector();
    }

    public IRLongPressTextViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    /**
     * Returning true from onDown lets the detector track the gesture and makes onTouchEvent return
     * true on ACTION_DOWN, so later events arrive here.
     */
    private final class LongPressTextTapListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // With long press disabled the detector can still report a tap after a long still
            // hold; the longPressed check skips it when a repeat has already fired.
            if (!longPressed) {
                onPress(false);
            }
            return false;
        }
    }

    /**
     * Gap between repeats after the first; the first always waits PRESS_TIMEOUT_MS, so with the
     * default a hold fires at 700, 1500, 2300 ms.
     */
    private int pressInterval = DEFAULT_PRESS_INTERVAL_MS;

    private GestureDetector gestureDetector;
    private LongPressTextTapListener gestureListener = new LongPressTextTapListener();

    private static final int MSG_REPEAT = 100;
    private static final int PRESS_TIMEOUT_MS = 700;
    private static final int DEFAULT_PRESS_INTERVAL_MS = 800;

    /**
     * When false, ACTION_DOWN leaves idle true, so the timer message still arrives but does
     * nothing, while taps keep working.
     */
    private boolean longClickable = true;

    private boolean idle = true;
    private boolean longPressed = false;

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        // The detector's own long press is turned off because the handler loop does the hold
        // handling.
        gestureDetector.setIsLongpressEnabled(false);
    }

    private Handler handler = new Handler() {
        public final void handleMessage(Message msg) {
            if(msg.what == MSG_REPEAT) {
                LogUtil.log();
                // Once a release or setLongClickable(false) sets idle, the loop stops at its next
                // tick without calling onPress.
                if(!idle) {
                    int x = msg.arg1;
                    int y = msg.arg2;
                    longPressed = true;
                    onPress(true);

                    final Message message = Message.obtain();
                    message.what = MSG_REPEAT;
                    message.arg1 = x;
                    message.arg2 = y;
                    handler.sendMessageDelayed(message, pressInterval);
                }
            }
        }
    };

    public abstract void onPress(boolean isLongPressed);
    public abstract void onRelease(boolean isLongPressed);

    public boolean onTouchEvent(MotionEvent e) {
        if(e.getAction() == MotionEvent.ACTION_DOWN) {
            // Keeps a scrolling parent from taking the gesture away during a hold.
            getParent().requestDisallowInterceptTouchEvent(true);
            setPressed(true);
            if (longClickable) {
                idle = false;
            }
            longPressed = false;
            final Message message = Message.obtain();
            message.what = MSG_REPEAT;
            message.arg1 = (int)e.getX();
            message.arg2 = (int)e.getY();
            handler.sendMessageDelayed(message, PRESS_TIMEOUT_MS);
        }

        // Runs before the release handling below, so onSingleTapUp still sees this gesture's
        // longPressed value.
        boolean result = gestureDetector.onTouchEvent(e);

        if(e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            setPressed(false);
            handler.removeMessages(MSG_REPEAT);
            // Called on cancel as well as up, with true if any repeat ran.
            onRelease(longPressed);
            longPressed = false;
            idle = true;
        }

        return result;
    }

    /**
     * Replaces View's setLongClickable without calling super; turning it off during a hold sets
     * idle, so the next repeat stops.
     */
    public void setLongClickable(boolean longClickable) {
        this.longClickable = longClickable;
        if (!longClickable) {
            idle = true;
        }
    }

    /**
     * Affects only the repeats after the first one, including a loop already running, because each
     * repeat reads this value when it re-posts.
     */
    public void setPressInterval(int interval) {
        pressInterval = interval;
    }
}
