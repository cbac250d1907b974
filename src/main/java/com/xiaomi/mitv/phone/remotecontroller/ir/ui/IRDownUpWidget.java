package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A "+" button (child 0), a title (1) and a "-" button (2), e.g. for the volume. */
public class IRDownUpWidget extends LinearLayout {
    public IRDownUpWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        if (getChildCount() == 0) {
            setOrientation(VERTICAL);
            for (String s : new String[] {"+", "", "-"}) {
                TextView v = new TextView(getContext());
                v.setText(s);
                addView(v);
            }
        }
    }

    public void setTitle(int resId) {
        ((TextView) getChildAt(1)).setText(resId);
    }

    public void setOnUpClickListener(OnClickListener l) {
        getChildAt(0).setOnClickListener(l);
    }

    public void setOnDownClickListener(OnClickListener l) {
        getChildAt(2).setOnClickListener(l);
    }
}
