/*
 * Holds one ImageView that fills the frame; callers load the poster into it through getImageView.
 */
package com.xiaomi.mitv.phone.remotecontroller.ad;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** One banner page: a poster image filling the page. */
public class AdBannerView extends FrameLayout {
    private final ImageView imageView;

    public AdBannerView(Context context) {
        super(context);
        imageView = new ImageView(context);
        // Center-crop scales the poster to cover the whole page and trims the overflow, keeping
        // the aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getImageView() {
        return imageView;
    }
}
