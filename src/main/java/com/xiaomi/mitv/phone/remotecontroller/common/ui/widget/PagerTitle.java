/*
 * Adds nothing to PagerBaseTitle; the (Context, AttributeSet) constructor lets layout XML inflate
 * it.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.evlerio.phone.remotecontroller.widget.PagerBaseTitle;

/** The tab title of the notification pager. */
public class PagerTitle extends PagerBaseTitle {
    public PagerTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
