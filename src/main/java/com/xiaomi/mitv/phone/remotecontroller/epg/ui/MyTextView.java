/*
 * Adds no behaviour to TextView. The two constructors cover creation in code and inflation from a
 * layout with attributes.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A pager tab's title; its colour follows the selected state (layout my_text_view).
 */
public class MyTextView extends TextView {
    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
