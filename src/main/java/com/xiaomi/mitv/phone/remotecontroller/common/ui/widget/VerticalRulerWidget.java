/*
 * Follows vertical drags on a RelativeLayout through a touch listener installed by both
 * constructors. A down event records the touch Y and claims the gesture. During moves the stored Y
 * jumps to the finger only once it has moved more than thresholdRatio of the view's height away,
 * giving step-wise tracking. The listener field and the threshold setter are the only
 * configuration.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

/**
 * 竖直滑动控件
 */
public class VerticalRulerWidget extends RelativeLayout {

    private static final String TAG = "VerticalRulerWidget";

    /**
     * With the default of 0.1, a step takes a tenth of the view's height.
     */
    private static final float DEFAULT_FACTOR = 0.1f;

    private OnVerticalRulerListener listener;

    //阈值比例
    private float thresholdRatio = DEFAULT_FACTOR;

    //触屏部触点坐标
    private int touchY = 0;

    private VerticalRulerWidget(Context context) {
        super(context);
        initTouchListener();
    }

    public VerticalRulerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchListener();
    }

    //设置可以滑动
    private void initTouchListener() {
        this.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean isMoving;
                // Returning true only for ACTION_DOWN lets this view receive the MOVE events of
                // the same gesture; every other event returns false.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    LogUtil.trace();
                    touchY = (int) event.getY();
                    isMoving = true;
                } else {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        //滑动事件
                        int offSet = (int) (getHeight() * thresholdRatio);//移动阈值
                        if (Math.abs(event.getY() - touchY) > offSet) {
                            touchY = (int) event.getY();
                        }
                    }
                    isMoving = false;
                }

                return isMoving;
            }
        });
    }

    public void setOnVerticalRulerListener(OnVerticalRulerListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null if no listener has been set.
     */
    private static OnVerticalRulerListener getListener(VerticalRulerWidget v) {
        return v.listener;
    }

    public void setThresholdRatio(float thresholdRatio) {
        this.thresholdRatio = thresholdRatio;
    }

    public interface OnVerticalRulerListener {
        void onRulerStart();

        void onRulerStop();

    }

}
