/*
 * Handles a press with two runnables posted on the view. repeat starts after the long-press
 * timeout and re-posts itself every pressInterval, and complete runs once, pressInterval after the
 * finger lifts. longPressing records whether repeat has fired, so up can tell a tap from a hold.
 * cancelPress clears both runnables and the pressed state and begins every new press, so a quick
 * second tap drops the completion of the first.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * A button that repeats while held. With an OnLongPressListener: a tap calls onShortPress, a hold
 * calls onLongPress every press interval, and pressInterval after the press ends onPressComplete.
 * Without one: a tap clicks, and a hold clicks every press interval.
 */
public class LongPressButtonWidget extends ImageView {

    public interface OnLongPressListener {
        void onShortPress(View view);

        void onLongPress(View view);

        void onPressComplete(View view);
    }

    private OnLongPressListener listener;
    /**
     * Milliseconds, used both between repeats and as the delay before completion. With 500, a hold
     * repeats at the long-press timeout and then every 500 ms, and onPressComplete follows 500 ms
     * after release.
     */
    private int pressInterval = 500;
    private boolean longPressing;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            // Set before the first callback, so an up after even one repeat skips the short-press
            // call.
            longPressing = true;
            if (listener != null) {
                listener.onLongPress(LongPressButtonWidget.this);
            } else {
                performClick();
            }
            postDelayed(this, pressInterval);
        }
    };

    private final Runnable complete = () -> {
        if (listener != null) {
            listener.onPressComplete(this);
        }
    };

    public LongPressButtonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setLongPressButtonListener(OnLongPressListener listener) {
        this.listener = listener;
    }

    public void setPressInterval(int intervalMs) {
        pressInterval = intervalMs;
    }

    /** Drops a pending repeat or completion. */
    public void cancelPress() {
        removeCallbacks(repeat);
        removeCallbacks(complete);
        longPressing = false;
        setPressed(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled button returns false, so the touch is not consumed and no press state
        // changes.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelPress();
                setPressed(true);
                postDelayed(repeat, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_UP:
                // Read before cancelPress, which resets the flag.
                boolean wasLong = longPressing;
                cancelPress();
                if (!wasLong) {
                    if (listener != null) {
                        listener.onShortPress(this);
                    } else {
                        performClick();
                    }
                }
                // Completion is posted after both short and long presses; a cancel posts none.
                postDelayed(complete, pressInterval);
                return true;
            case MotionEvent.ACTION_CANCEL:
                cancelPress();
                return true;
            default:
                return true;
        }
    }
}
