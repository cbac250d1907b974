/*
 * Returns the bitmap behind the shown image, but only when the drawable set on the view is backed
 * by a bitmap.
 */
package com.xiaomi.mitv.phone.assistant.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that gives back the picture it shows.
 */
public class FlexImageView extends ImageView {
    public FlexImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The bitmap shown, or null while none is. */
    public Bitmap getImageBitmap() {
        Drawable d = getDrawable();
        // Any other kind of drawable gives null as well, not only an empty view.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }
}
