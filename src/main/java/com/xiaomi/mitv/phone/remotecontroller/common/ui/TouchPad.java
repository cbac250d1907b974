/*
 * Turns taps on the pad into region codes. On ACTION_DOWN the touch listener records the view's
 * middle point. On ACTION_UP it classifies the lift position as the center square (when enabled),
 * the left, right, top or bottom band, or unknown, and passes the code to the listener. That
 * listener is called without a null check, so setOnTouchPadListener must be called before the
 * first tap. Every touch event is consumed.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

public class TouchPad extends AbstractPad {

    private static final String TAG = "TouchPad";
    private OnPadClickListener clickListener;
    private boolean centerClickable = false;
    /**
     * The center square's side is width / centerRegionFactor; 0 turns center detection off.
     */
    private int centerRegionFactor = 10;

    public TouchPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        reattachListener();
    }

    private void reattachListener() {
        setOnTouchListener(touchListener);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        private int centerX;
        private int centerY;
        private boolean touchable = true;

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            // The center is taken from the view size at touch-down and reused when classifying the
            // matching ACTION_UP.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int width = getWidth();
                int height = getHeight();
                centerX = width / 2;
                centerY = height / 2;
            }
            event.getAction();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    break;
                case MotionEvent.ACTION_UP:
                    if (touchable) {
                        clickListener.onClick(getRegionCode(event.getX(), event.getY()));
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        // Center is tested first, so a tap in the small square wins over the bands. A top-band tap
        // yields REGION_NONE, and points in the corners or between the bands and the center square
        // yield REGION_UNKNOWN.
        private int getRegionCode(float eventX, float eventY) {
            int region = OnPadClickListener.REGION_NONE;
            // 中心区域优先判断
            if (centerClickable && isInCenter(eventX, eventY)) {
                region = OnPadClickListener.REGION_CENTER;
            } else {
                if (isLeftRegion(eventX, eventY)) {
                    region = OnPadClickListener.REGION_LEFT;
                } else if (isRightRegion(eventX, eventY)) {
                    region = OnPadClickListener.REGION_RIGHT;
                } else if (isTopRegion(eventX, eventY)) {
                    region = OnPadClickListener.REGION_NONE;
                } else if (isBottomRegion(eventX, eventY)) {
                    region = OnPadClickListener.REGION_BOTTOM;
                } else {
                    LogUtil.log(TAG, "unknow: " + " x: " + eventX + " y: " + eventY);
                    region = OnPadClickListener.REGION_UNKNOWN;
                }
            }
            return region;
        }

        private boolean isInCenter(float eventX, float eventY) {

            boolean inCenter = false;

            // A zero factor skips the width division and reports no center hit.
            if (centerRegionFactor != 0) {
                int width = getWidth();
                int cw = width / centerRegionFactor;

                // Width 400 and factor 10 give cw 40 around centerX 200, so x must lie strictly
                // between 180 and 220. The y axis uses the same width-based half-side around
                // centerY.
                if (eventX > (centerX - cw / 2) && eventX < (centerX + cw / 2)
                        && eventY > (centerY - cw / 2) && eventY < (centerY + cw / 2)) {
                    inCenter = true;
                }
            }

            return inCenter;
        }

        private boolean isLeftRegion(float eventX, float eventY) {
            // Each band covers the outer quarter on its side and the middle half of the other
            // axis: in a 400 x 400 view, left is x < 100 with 100 < y < 300.
            return eventX < centerX / 2 && eventY < 1.5 * centerY && eventY > centerY / 2;
        }

        private boolean isRightRegion(float eventX, float eventY) {
            return eventX > 1.5 * centerX && eventY < 1.5 * centerY && eventY > centerY / 2;
        }

        private boolean isTopRegion(float eventX, float eventY) {
            return eventY < centerY / 2 && eventX > centerX / 2 && eventX < 1.5 * centerX;
        }

        private boolean isBottomRegion(float eventX, float eventY) {
            return eventY > 1.5 * centerY && eventX > centerX / 2 && eventX < 1.5 * centerX;
        }
    };

    /**
     * Nothing to set up here; touch handling is installed in the constructor.
     */
    @Override
    protected final void setupPad() {
    }

    public void setCenterClickable(boolean b) {
        this.centerClickable = b;
    }

    public void setCenterRegionFactor(int centerRegionFactor) {
        this.centerRegionFactor = centerRegionFactor;
    }

    public void setOnTouchPadListener(OnPadClickListener listener) {

        clickListener = listener;
    }

    /**
     * Region codes delivered to onClick; REGION_NONE is also what a top-band tap reports.
     */
    public interface OnPadClickListener {
        int REGION_RIGHT = 1;
        int REGION_BOTTOM = 2;
        int REGION_LEFT = 3;
        int REGION_CENTER = 4;
        int REGION_UNKNOWN = -1;
        int REGION_NONE = 0;

        void onClick(int region);
    }
}
