/*
 * Adds no behaviour of its own; every tab and indicator method comes from PagerBaseTitle.
 */
package com.evlerio.phone.remotecontroller.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The tab title of the TV-guide pagers. */
public class PagerTitleV2 extends PagerBaseTitle {
    public PagerTitleV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
