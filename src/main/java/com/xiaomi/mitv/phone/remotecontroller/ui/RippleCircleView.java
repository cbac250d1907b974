/*
 * Sizes itself to a realWidth square and draws an anti-aliased stroked circle centered in it. The
 * color and stroke setters redraw, while setRealWidth asks for a new layout, because the size
 * changes.
 */
package com.xiaomi.mitv.phone.remotecontroller.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** A circle outline realWidth pixels wide, in the given color and stroke width. */
public class RippleCircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int realWidth;

    public RippleCircleView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
    }

    public void setColorResId(int colorResId) {
        paint.setColor(getResources().getColor(colorResId));
        invalidate();
    }

    public void setStrokeWidth(int width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    public void setRealWidth(int width) {
        realWidth = width;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs; until setRealWidth is called, the view measures 0 by 0.
        setMeasuredDimension(realWidth, realWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke, so the line stays inside. For example, width 100 and stroke 4
        // give radius 48 around center 50, and the stroke's outer edge touches the view's edge.
        float r = (realWidth - paint.getStrokeWidth()) / 2f;
        canvas.drawCircle(realWidth / 2f, realWidth / 2f, r, paint);
    }
}
