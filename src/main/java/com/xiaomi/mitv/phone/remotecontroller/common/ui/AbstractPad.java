/*
 * setupPad is called from onFinishInflate, so a subclass can already find its XML children there;
 * a pad created with new and never inflated never calls it.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** Base of the touch pads: a subclass builds its pad in setupPad, run once it is inflated. */
public abstract class AbstractPad extends RelativeLayout {

    public AbstractPad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract void setupPad();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupPad();
    }
}
