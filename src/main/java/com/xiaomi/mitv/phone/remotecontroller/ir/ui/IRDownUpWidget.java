/*
 * Adds nothing to IRVerticalDownUpWidget but a no-op init, so calling init or not has the same
 * effect.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.content.Context;
import android.util.AttributeSet;

/** The up/title/down key pair of {@link IRVerticalDownUpWidget} under the name the v5 panels use. */
public class IRDownUpWidget extends IRVerticalDownUpWidget {
    public IRDownUpWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The keys are built by the constructor: nothing is left to set up. */
    public void init() {
    }
}
