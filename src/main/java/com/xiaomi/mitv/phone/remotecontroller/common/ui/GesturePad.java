/*
 * Reads raw touch events on one view and reports them to two optional listeners: the pad listener
 * hears only touch start and end, and the gesture listener hears the keys. Down records the start
 * point and arms the menu hold. Each move past the slop picks a D-pad key by the larger axis,
 * sends it, re-arms repetition and moves the start point. Up or cancel stops both timers and, when
 * no key was sent, reports a tap or a two-finger Back. lastKey and twoFingers carry the gesture's
 * state between events.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A touch area that turns gestures into remote keys: a swipe gives a D-pad key (19-22), holding
 * after a swipe repeats it every slide long-press interval, a tap gives Enter (66), a two-finger
 * tap Back (4), and (with long press supported) a hold in place Menu (82).
 */
public class GesturePad extends View {

    /** Start and end of a touch on the pad; the two name pairs are the same calls. */
    public interface GesturePadListener {
        default void onSlideStart() {
        }

        default void onSlideEnd() {
        }

        default void onTouchStart() {
            onSlideStart();
        }

        default void onTouchEnd() {
            onSlideEnd();
        }
    }

    /**
     * Keys from the pad. Each call falls through to the next name of the same event, so a
     * listener overrides whichever name it uses: key onGestureKey > onKey > onKeyGesture >
     * onDirection; repeat onLongPressKey > onKeyRepeat > onKeyLongPress; tap onTap > onPadClick >
     * onKeyEvent(Enter) > onGestureKey; end onGestureEnd > onPadRelease.
     */
    public interface GestureListener {
        default void onGestureStart() {
        }

        default void onGestureEnd() {
            onPadRelease();
        }

        default void onPadRelease() {
        }

        default void onGestureKey(int keyCode) {
            onKey(keyCode);
        }

        default void onKey(int keyCode) {
            onKeyGesture(keyCode);
        }

        default void onKeyGesture(int keyCode) {
            onDirection(keyCode);
        }

        default void onDirection(int keyCode) {
        }

        default void onLongPressKey(int keyCode) {
            onKeyRepeat(keyCode);
        }

        default void onKeyRepeat(int keyCode) {
            onKeyLongPress(keyCode);
        }

        default void onKeyLongPress(int keyCode) {
        }

        default void onTap() {
            onPadClick();
        }

        default void onPadClick() {
            onKeyEvent(KeyEvent.KEYCODE_ENTER);
        }

        /**
         * Because this ends at onGestureKey, a listener that overrides only onDirection still
         * receives Enter from a tap.
         */
        default void onKeyEvent(int keyCode) {
            onGestureKey(keyCode);
        }
    }

    private GesturePadListener padListener;
    private GestureListener gestureListener;
    /**
     * Milliseconds between repeats once a held swipe has started repeating; the first repeat waits
     * the long-press timeout instead.
     */
    private int slideLongPressInterval = 100;
    private boolean supportLongPress;
    /**
     * Three times the system touch slop, so small finger drift during a tap does not count as a
     * swipe.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Stays 0 while no key has been sent in the current touch; up uses this to tell a tap from a
     * swipe, and the repeat runnable resends it.
     */
    private int lastKey;
    private boolean twoFingers;

    /**
     * Re-posts itself, so it keeps sending until removeCallbacks on the next key step, up or
     * cancel.
     */
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            if (gestureListener != null) {
                gestureListener.onLongPressKey(lastKey);
            }
            postDelayed(this, slideLongPressInterval);
        }
    };

    /**
     * Setting lastKey makes the following up count as a key rather than a tap, so a long hold does
     * not also send Enter. It sends Menu once and does not repeat.
     */
    private final Runnable menuPress = () -> {
        lastKey = KeyEvent.KEYCODE_MENU;
        if (gestureListener != null) {
            gestureListener.onLongPressKey(KeyEvent.KEYCODE_MENU);
        }
    };

    public GesturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
    }

    public void setGesturePadListener(GesturePadListener listener) {
        padListener = listener;
    }

    public void setOnGestureEventListener(GestureListener listener) {
        gestureListener = listener;
    }

    public void setSlideLongPressInterval(int intervalMs) {
        slideLongPressInterval = intervalMs;
    }

    public void setSupportLongPress(boolean support) {
        supportLongPress = support;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Each touch starts with no key and one finger, so state from the previous gesture
                // cannot affect this one's tap check.
                lastKey = 0;
                twoFingers = false;
                if (padListener != null) {
                    padListener.onTouchStart();
                }
                if (gestureListener != null) {
                    gestureListener.onGestureStart();
                }
                // The menu hold is armed only when long press is supported; a swipe or a second
                // finger cancels it.
                if (supportLongPress) {
                    postDelayed(menuPress, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns the gesture into a possible Back tap and blocks swipe keys
                // and the menu hold for the rest of the touch.
                twoFingers = true;
                removeCallbacks(menuPress);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // Swipe keys are never produced during a two-finger touch. Moves within the slop
                // on both axes keep a tap still possible.
                if (twoFingers || Math.max(Math.abs(dx), Math.abs(dy)) < touchSlop) {
                    return true;
                }
                removeCallbacks(menuPress);
                // Example with a system slop of 8 px, so touchSlop is 24. A move of (10, -20) was
                // ignored above. A move of (30, -20) has |dx| > |dy| and dx > 0, giving
                // DPAD_RIGHT. On a tie the vertical key is chosen.
                int key = Math.abs(dx) > Math.abs(dy)
                        ? (dx > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT)
                        : (dy > 0 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
                lastKey = key;
                // Drops the pending repeat of the earlier key, so repetition starts only after the
                // finger has rested on this new key for the long-press timeout.
                removeCallbacks(repeat);
                if (gestureListener != null) {
                    gestureListener.onGestureKey(key);
                }
                postDelayed(repeat, ViewConfiguration.getLongPressTimeout());
                // Moving the origin here means further travel sends one more key per slop
                // distance, at most one per move event.
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(repeat);
                removeCallbacks(menuPress);
                // Only a real up with no key sent counts as a tap; cancel never sends a key. With
                // two fingers the tap becomes Back through onGestureKey. Otherwise it goes to
                // onTap, which by default falls through to Enter.
                if (gestureListener != null && event.getActionMasked() == MotionEvent.ACTION_UP && lastKey == 0) {
                    if (twoFingers) {
                        gestureListener.onGestureKey(KeyEvent.KEYCODE_BACK);
                    } else {
                        gestureListener.onTap();
                    }
                }
                // End is reported for both up and cancel, after any tap key, so listeners see the
                // key before the end.
                if (gestureListener != null) {
                    gestureListener.onGestureEnd();
                }
                if (padListener != null) {
                    padListener.onTouchEnd();
                }
                return true;
            default:
                return true;
        }
    }
}
