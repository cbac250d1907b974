/*
 * Abstract layout that turns both a tap and a hold into calls of onLongPress2. ACTION_DOWN arms a
 * 700 ms timer; while the finger stays down, the handler calls onLongPress2 and re-posts itself
 * every 500 ms. A release before the first repeat reaches onLongPress2 once through a
 * GestureDetector whose own long-press detection is off. Release or cancel removes the pending
 * message and resets the idle and longPressed flags that the touch code and handler share.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

public abstract class IRLongPressWidget extends RelativeLayout {
    private static final String TAG = "IRLongPressWidget";

    public IRLongPressWidget(Context context) {
        super(context);
        initGestureDetector();
    }

    public IRLongPressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    private final class LongPressTapListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true lets the detector track the gesture and makes onTouchEvent return
            // true on ACTION_DOWN, so later events arrive.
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
            // A still hold can also end in a tap report here; longPressed stops a second call
            // after the repeats have already fired.
            if (!longPressed) {
                onLongPress2();
            }
            return false;
        }
    }

    private GestureDetector gestureDetector;
    private LongPressTapListener gestureListener = new LongPressTapListener();

    private static final int MSG_REPEAT = 100;
    private static final int REPEAT_INTERVAL_MS = 500;
    private static final int PRESS_TIMEOUT_MS = 700;

    private boolean idle = true;
    private boolean longPressed = false;

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
    }

    private Handler handler = new Handler() {
        public final void handleMessage(Message msg) {
            if(msg.what == MSG_REPEAT) {
                LogUtil.log();
                // A release sets idle, so a message that still arrives ends the loop without
                // calling onLongPress2.
                if(!idle) {
                    int x = msg.arg1;
                    int y = msg.arg2;
                    longPressed = true;
                    onLongPress2();

                    final Message message = Message.obtain();
                    message.what = MSG_REPEAT;
                    message.arg1 = x;
                    message.arg2 = y;
                    // A hold therefore fires at 700, 1200, 1700 ms and so on.
                    handler.sendMessageDelayed(message, REPEAT_INTERVAL_MS);
                }
            }
        }
    };

    protected abstract void onLongPress2();
    protected abstract void onRelease();

    public boolean onTouchEvent(MotionEvent e) {
        if(e.getAction() == MotionEvent.ACTION_DOWN) {
            idle = false;
            longPressed = false;
            final Message message = Message.obtain();
            message.what = MSG_REPEAT;
            message.arg1 = (int)e.getX();
            message.arg2 = (int)e.getY();
            handler.sendMessageDelayed(message, PRESS_TIMEOUT_MS);
        }

        // Runs before the reset below, so onSingleTapUp still sees whether a repeat fired during
        // this gesture.
        boolean result = gestureDetector.onTouchEvent(e);

        if(e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            // Removing the message and setting idle both end the loop; either one alone would stop
            // the next repeat.
            handler.removeMessages(MSG_REPEAT);
            longPressed = false;
            idle = true;
        }

        return result;
    }
}
