/*
 * Repeats a view's click for as long as it is held. onTouch must receive the view's touch events:
 * ACTION_DOWN posts this runnable after the long-press timeout, and each run clicks and posts
 * itself again REPEAT_MS later. ACTION_UP or ACTION_CANCEL removes the pending post, and the
 * repeated flag, set by the first run, tells ACTION_UP whether any repeat took place.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/** Clicks a view again every REPEAT_MS while it is held past the long-press timeout. */
final class LongPressRepeat implements Runnable {
    private static final int REPEAT_MS = 150;
    private final View view;
    private boolean repeated;

    LongPressRepeat(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        repeated = true;
        view.performClick();
        // Held for 1 s with a 500 ms timeout, clicks fall at 500, 650, 800 and 950 ms.
        view.postDelayed(this, REPEAT_MS);
    }

    void onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                repeated = false;
                view.postDelayed(this, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
                if (repeated) {
                    // Drop the pressed state so the release is not also taken as a click.
                    view.setPressed(false);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                view.removeCallbacks(this);
                break;
            default:
                break;
        }
    }
}
