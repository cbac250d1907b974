/*
 * Holds a scroll view that consumes touch input without scrolling until setCanScroll(true) is
 * called. It also never scrolls to bring a focused or requested child on screen, because
 * computeScrollDeltaToGetChildRectOnScreen always answers zero.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

public class EPGDetailScrollView extends BaseScaleScrollView {
    private final String TAG4 = EPGDetailScrollView.class.getCanonicalName();
    private OnDispatchTouchEventListener touchListener;
    /**
     * Starts false, so every touch is swallowed until a caller enables scrolling.
     */
    private boolean canScroll = false;

    private EPGDetailScrollView(Context context) {
        super(context);
    }

    public EPGDetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A zero delta means the base ScrollView leaves the scroll position unchanged when a child
     * gains focus or asks to be shown.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {

        return 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {


            return super.dispatchTouchEvent(event);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled: returning true claims the whole gesture, so the base class never sees drags or
        // flings.
        if (canScroll) {
            return super.onTouchEvent(event);
        }
        //此处根据需求修改
        return true;
    }

    @Override
    public void requestChildFocus(View child, View focused) {

        // Every branch only logs; the focus request always reaches the base class.
        if (child != null&&focused!=null) {
            LogUtil.debug();
        } else if(child != null) {
            LogUtil.debug();
        }else {
            LogUtil.debug();
        }
        super.requestChildFocus(child, focused);
    }

    public void setCanScroll(boolean b) {
        canScroll = b;
    }

    //触摸回调监听
    public interface OnDispatchTouchEventListener {
        void onTouchDispatched();
    }

    //设置触摸监听活动
    public void setOnDispatchTouchEventListener(OnDispatchTouchEventListener listener) {
        touchListener = listener;
    }
}
