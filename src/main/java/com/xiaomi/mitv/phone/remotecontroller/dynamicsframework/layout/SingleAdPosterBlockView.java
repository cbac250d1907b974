/*
 * When a listener is passed, onInterceptTouchEvent claims every touch, so the card inside never
 * sees one and the listener set on this view handles the click; without one, touches reach the
 * card as usual.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.view.MotionEvent;

import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.Block;

/** The first item of a block as a poster; a given listener takes the clicks on the whole view. */
public class SingleAdPosterBlockView<T> extends SingleAdBlockView {
    private boolean mClickIntercepted;
    public SingleAdPosterBlockView(Context context, Block<T> block, OnClickListener listener) {
        super(context, block);
        if (listener != null) {
            setOnClickListener(listener);
            mClickIntercepted = true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mClickIntercepted || super.onInterceptTouchEvent(ev);
    }
}
