/*
 * Wraps an inflated edit-mode bar, finding its title and left and right buttons by id on every
 * call instead of caching them. setActionClickListeners is the same call as setListeners.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valdezo.valdezo.R;

/** Action bar of an edit mode (layout action_bar_edit): a left and a right action and a title. */
public class EditActionBar extends RelativeLayout {

    public EditActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(int resId) {
        ((TextView) findViewById(R.id.title)).setText(resId);
    }

    public void setRightActionTitle(int resId) {
        ((TextView) findViewById(R.id.btn_right)).setText(resId);
    }

    /** left runs on the left (cancel) action, right on the right action. */
    public void setListeners(OnClickListener left, OnClickListener right) {
        // Passing null for either side removes that button's click handler.
        findViewById(R.id.btn_left).setOnClickListener(left);
        findViewById(R.id.btn_right).setOnClickListener(right);
    }

    public void setActionClickListeners(OnClickListener left, OnClickListener right) {
        setListeners(left, right);
    }
}
