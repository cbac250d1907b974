/*
 * A title bar: the constructor inflates widget_rc_titlebar_v2 into this RelativeLayout, finds its
 * child views by id and adds a 1px divider at the bottom. The left title, center title and device
 * group start invisible and are shown through the boolean setters. Those setters switch between
 * VISIBLE and INVISIBLE, so hidden parts still take their layout space. The other setters pass
 * text, images and click listeners straight to the found views. Every field is set in initViews,
 * which both constructors call first, so setters work right after construction.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valdezo.valdezo.R;

public class RCTitleBarV2 extends RelativeLayout {
    private ImageView leftImageView;
    private ImageView rightImageView;
    private TextView centerTitleView;
    private TextView leftTitleView;
    private TextView bottomLineView;
    private ViewGroup deviceGroup;
    private TextView deviceTextView;

    /**
     * Private, so outside code can only build the bar with the Context and AttributeSet
     * constructor, the one layout inflation uses.
     */
    private RCTitleBarV2(Context context) {
        super(context);
        initViews();
    }

    public RCTitleBarV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        RelativeLayout.LayoutParams relativeparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeparams.addRule(RelativeLayout.CENTER_VERTICAL);
        // With a null root the inflated layout's own root params are dropped, and relativeparams
        // applies instead: wrap content, centered vertically.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.widget_rc_titlebar_v2, null), relativeparams);

        // Each id must exist in the inflated layout; otherwise the field stays null and the
        // setVisibility calls below, or later setters, throw.
        leftImageView = (ImageView)findViewById(R.id.rc_titlebar_left_imageview);
        rightImageView = (ImageView)findViewById(R.id.rc_titlebar_right_imageview);
        leftTitleView = (TextView)findViewById(R.id.rc_titlebar_left_title_textview);
        leftTitleView.setVisibility(View.INVISIBLE);
        centerTitleView = (TextView)findViewById(R.id.rc_titlebar_center_title_textview);
        centerTitleView.setVisibility(View.INVISIBLE);
        deviceGroup = (ViewGroup)findViewById(R.id.rc_titlebar_device_group);
        deviceGroup.setVisibility(View.INVISIBLE);
        deviceTextView = (TextView)findViewById(R.id.rc_titlebar_mirc_device_textview);

        // 1px divider line along the bottom edge
        bottomLineView = new TextView(getContext());
        // Height 1 is in pixels, giving a hairline divider as wide as the bar.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        bottomLineView.setBackgroundResource(R.color.divider_color_white);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Added after the inflated content, so it is drawn on top where they overlap.
        addView(bottomLineView, lp);
    }

    /**
     * Returns the view itself, so callers can style it beyond the setters and their changes show
     * directly in the bar.
     */
    public TextView getLeftTextView() {
        return leftTitleView;
    }

    public void setBottomLineVisible(boolean visible) {
        bottomLineView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setCenterTitle(String title) {
        centerTitleView.setText(title);
    }

    public void setCenterTitleTextVisible(boolean visible) {
        centerTitleView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setDeviceGroupVisible(boolean visible) {
        deviceGroup.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Sets text only; whether the device area shows is decided separately by
     * setDeviceGroupVisible.
     */
    public void setDeviceText(String device) {
        deviceTextView.setText(device);
    }

    public void setLeftImageViewOnClickListener(OnClickListener onClickListener) {
        leftImageView.setOnClickListener(onClickListener);
    }

    public void setLeftImageViewResId(int resId) {
        leftImageView.setImageResource(resId);
    }

    public void setLeftTitle(String text) {
        leftTitleView.setText(text);
    }

    public void setLeftTitleTextViewVisible(boolean visible) {
        leftTitleView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setRightImageViewOnClickListener(OnClickListener onClickListener) {
        rightImageView.setOnClickListener(onClickListener);
    }

    public void setRightImageViewResId(int resId) {
        rightImageView.setImageResource(resId);
    }
}
