package com.xiaomi.mitv.phone.remotecontroller.common.ui.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/** Clicks a view again every REPEAT_MS while it is held past the long-press timeout. */
final class LongPressRepeat implements Runnable {
    private static final int REPEAT_MS = 150;
    private final View view;

    LongPressRepeat(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.performClick();
        view.postDelayed(this, REPEAT_MS);
    }

    void onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.postDelayed(this, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.removeCallbacks(this);
                break;
            default:
                break;
        }
    }
}
