/*
 * Extends the support ViewPager so that setOnPageChangeListener takes the app's own three-method
 * interface and adapts it to the support listener.
 */
package com.xiaomi.mitv.socialtv.common.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support ViewPager with this app's page listener, which gets the scroll offset in pixels.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public interface OnPageChangeListener {
        void onPageSelected(int position);

        void onPageScrolled(int position, int offsetPixels);

        void onPageScrollStateChanged(int state);
    }

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call replaces the listener set before. The wrapper drops the float offset and forwards
     * only offsetPixels. It calls listener without a null check, so listener must be non-null.
     */
    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        super.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                listener.onPageScrolled(position, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }
}
