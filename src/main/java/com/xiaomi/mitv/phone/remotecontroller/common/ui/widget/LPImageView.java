/*
 * Gives an image view repeat-on-hold behaviour: while the view is enabled, each touch event goes
 * to a LongPressRepeat built on this view before the normal ImageView handling.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/** A remote key that keeps clicking while it is held (long press repeats the key). */
public class LPImageView extends ImageView {
    private final LongPressRepeat repeat = new LongPressRepeat(this);

    public LPImageView(Context context) {
        super(context);
        // Clickable, so super.onTouchEvent consumes the down and the later events of the gesture
        // reach this view.
        setClickable(true);
    }

    public LPImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            repeat.onTouch(event);
        }
        // super still runs for every event, so the usual pressed state and click handling apply as
        // well.
        return super.onTouchEvent(event);
    }
}
