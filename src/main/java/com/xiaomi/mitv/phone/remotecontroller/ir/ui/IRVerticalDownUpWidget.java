/*
 * Compound view that inflates a layout holding a title and down and up image views, adds it as its
 * only child and exposes setters that pass text, images and click listeners to those views. Both
 * constructors run the view lookups right after inflation, so the setters can be used as soon as
 * the widget exists.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPImageView;

import valdezo.valdezo.R;

public class IRVerticalDownUpWidget extends RelativeLayout {

    private TextView titleView;
    private LPImageView downImage;
    private LPImageView upImage;

    private Context context;

    public IRVerticalDownUpWidget(Context context) {
        super(context);
        // Kept for the resource lookup in setDownImageMargin.
        this.context = context;
        inflateLayout();
    }

    public IRVerticalDownUpWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout();
    }

    private void findViews() {
        titleView = (TextView)findViewById(R.id.widget_ir_downup_textview);
        downImage = (LPImageView)findViewById(R.id.widget_ir_downup_down_imageview);
        upImage = (LPImageView)findViewById(R.id.widget_ir_downup_up_imageview);
    }

    private void inflateLayout() {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // Inflated with no parent, so the root's XML layout parameters are not applied; the
        // wrap-content parameters below take their place.
        View view = mInflater.inflate(R.layout.widget_ir_vertical_downup, null);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(view, params);

        // Must follow addView, since findViewById searches this widget's children.
        findViews();
    }

    /**
     * Replaces the down image's layout parameters entirely, so any rules it had from the layout
     * are dropped; it is placed right of the title with a left margin read from the given
     * dimension resource.
     */
    private void setDownImageMargin(int dimenID) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, titleView.getId());
        params.leftMargin = context.getResources().getDimensionPixelSize(dimenID);
        downImage.setLayoutParams(params);
    }

    public void setTitle(int res) {
        titleView.setText(res);
    }

    public void setDownImageResId(int res) {
        downImage.setImageResource(res);
    }

    public void setUpImageResId(int res) {
        upImage.setImageResource(res);
    }

    public void setOnDownClickListener(OnClickListener l) {
        downImage.setOnClickListener(l);
    }

    public void setOnUpClickListener(OnClickListener l) {
        upImage.setOnClickListener(l);
    }
}
