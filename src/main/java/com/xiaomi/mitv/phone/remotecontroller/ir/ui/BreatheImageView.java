/*
 * An ImageView whose two extra methods only forward to getDrawable and setImageDrawable. Only the
 * XML-inflation constructor exists, so instances come from layouts.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The icon of a match card; MatchCardsWidget copies its drawable from card to card. */
public class BreatheImageView extends ImageView {
    public BreatheImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Drawable getImageViewDrawable() {
        return getDrawable();
    }

    public void setImageViewDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }
}
