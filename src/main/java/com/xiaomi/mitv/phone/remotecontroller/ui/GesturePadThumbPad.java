/*
 * An abstract RelativeLayout that only adds startRipple for subclasses to draw; the two
 * constructors cover creation in code and from XML.
 */
package com.xiaomi.mitv.phone.remotecontroller.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The overlay of a gesture pad that answers a touch with a ripple. */
public abstract class GesturePadThumbPad extends RelativeLayout {

    public GesturePadThumbPad(Context context) {
        super(context);
    }

    public GesturePadThumbPad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void startRipple();
}
