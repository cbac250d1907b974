/*
 * A long-press widget that shows a square background image, a dot on top of it and a ring that can
 * be centred on the dot. Children are added background, ring, dot, so the dot draws over the ring
 * and the ring over the background. The onLongPress2 override animates the ring and then notifies
 * the DotViewListener if one is set, while the onRelease override does nothing.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.RingView;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.IRLongPressWidget;

import valdezo.valdezo.R;

public class OrientationDotView extends IRLongPressWidget {
    private RingView ringView;
    private ImageView dotView;
    private ImageView backgroundView;

    public interface DotViewListener {
        void onDotAction();
    }

    private DotViewListener listener;


    /**
     * Centres the dot vertically with fresh params and sets its x: with fromStart true the offset
     * is measured back from the right edge of the background square, otherwise from the left.
     * Example: a 120 px background, a 24 px wide dot and offset 10 give x 86 with fromStart, or 10
     * without.
     */
    private void setDotPosition(int offset, boolean fromStart) {
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        dotView.setLayoutParams(params);
        if(fromStart) {
            int size = getResources().getDimensionPixelSize(R.dimen.ir_dpad_orietation_imageview_size);
            int dotSize = dotView.getDrawable().getIntrinsicWidth();
            dotView.setX(size - dotSize - offset);
        } else {
            int value = offset;
            dotView.setX(value);
        }
    }


    private OrientationDotView(Context context) {
        super(context);
        initViews();
    }

    public OrientationDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initGestureDetector() {
        ringView.animateRing();
    }

    private void initViews() {
        backgroundView = new ImageView(getContext());
        // The background is sized from the same dimension that setDotPosition and centerRing use,
        // so their positions line up with it.
        int size = getResources().getDimensionPixelSize(R.dimen.ir_dpad_orietation_imageview_size);
        RelativeLayout.LayoutParams params = new LayoutParams(size,size);
        addView(backgroundView, params);

        ringView = new RingView(getContext());
        ringView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams ringParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(ringView, ringParams);

        dotView = new ImageView(getContext());
        RelativeLayout.LayoutParams dotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dotView.setImageResource(R.drawable.ir_dot);
        addView(dotView, dotParams);
    }

    /**
     * Places the ring so its centre matches the dot's centre. An x or y below 1 is replaced by the
     * value that centres the dot in the background: a 120 px background and a 24 px dot give 48
     * and a dot centre of 60, and an 80 px ring then goes to 20. The drawable sizes are halved
     * with integer division, and the ring's height serves for both axes.
     */
    private void centerRing() {
        int bgSize = getResources().getDimensionPixelSize(R.dimen.ir_dpad_orietation_imageview_size);

        float dotX = dotView.getX();
        float dotY = dotView.getY();
        if(dotX < 1) {
            dotX = bgSize / 2f - dotView.getDrawable().getIntrinsicWidth()/2;
        }
        if(dotY < 1) {
            dotY = bgSize / 2f - dotView.getDrawable().getIntrinsicHeight()/2;
        }
        float dotCenterX = dotX + dotView.getDrawable().getIntrinsicWidth()/2;
        float dotCenterY = dotY + dotView.getDrawable().getIntrinsicHeight()/2;
        int ringSize = ringView.getDrawable().getIntrinsicHeight();
        ringView.setX(dotCenterX - ringSize/2);
        ringView.setY(dotCenterY - ringSize/2);
    }

    @Override
    protected final void onRelease() {
    }

    @Override
    protected final void onLongPress2() {
        ringView.animateRing();
        if (listener != null) {
            listener.onDotAction();
        }
    }

    public ImageView getDotImageView() {
        return dotView;
    }

    public void setOrientationDotViewListener(DotViewListener listener) {
        this.listener = listener;
    }

}
