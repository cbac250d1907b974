/*
 * Drives an inflated action bar by finding its children by id. The title view is found once after
 * inflation, while the back label, divider, back icon and the three action slots are looked up on
 * each call. Setters take resource ids and resolve colors, dimensions and drawables through
 * getResources. setAction and setAction3 share showAction, which picks an icon or a text and shows
 * the slot. Every setter needs inflation to have finished first.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valdezo.valdezo.R;

/**
 * The screens' action bar (layout action_bar_common): back icon and label, title, up to three
 * actions on the right and a bottom divider. Colors, sizes and icons are given as resource ids.
 */
public class CommonActionBar extends RelativeLayout {
    /**
     * Null until onFinishInflate, so the title setters throw NullPointerException if called
     * earlier.
     */
    private TextView titleView;

    public CommonActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Done here and not in the constructor because a layout-inflated view has its children
        // only once inflation finishes.
        titleView = (TextView) findViewById(R.id.title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public TextView getTitleView() {
        return titleView;
    }

    /** The back word takes the title's colour, so both read on the bar's background. */
    public void setTitleColor(int colorResId) {
        titleView.setTextColor(getResources().getColor(colorResId));
        ((TextView) findViewById(R.id.btn_back)).setTextColor(getResources().getColor(colorResId));
    }

    public void setTitleTextSize(int dimenResId) {
        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to keep it
        // from being scaled a second time.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(dimenResId));
    }

    public void setTitleGravity(int gravity) {
        titleView.setGravity(gravity);
    }

    public void setDividerColor(int colorResId) {
        // The id is applied as a background resource, so a color resource and a drawable resource
        // both work.
        findViewById(R.id.divider).setBackgroundResource(colorResId);
    }

    public void setBackIcon(int resId) {
        ((ImageView) findViewById(R.id.btn_back_icon)).setImageResource(resId);
    }

    public void setActionTextColor(int colorResId) {
        ((TextView) findViewById(R.id.btn_action)).setTextColor(getResources().getColor(colorResId));
    }

    public void setActionText(int resId) {
        TextView action = (TextView) findViewById(R.id.btn_action);
        action.setText(resId);
        // Making the slot visible here means setting a text alone is enough to reveal the action,
        // as showAction does for the other setters.
        action.setVisibility(VISIBLE);
    }

    public void setActionEnabled(boolean enabled) {
        findViewById(R.id.btn_action).setEnabled(enabled);
    }

    /** Main action: an icon (resId2 > 0) or else a text (resId > 0); selected marks it on. */
    public void setAction(int resId, int resId2, boolean selected, OnClickListener listener) {
        TextView action = (TextView) findViewById(R.id.btn_action);
        showAction(action, resId, resId2, listener);
        // The selected state lets a state-list drawable or color in the layout show the action as
        // on.
        action.setSelected(selected);
    }

    public void setActionLongClick(OnLongClickListener listener) {
        findViewById(R.id.btn_action).setOnLongClickListener(listener);
    }

    public void setAction2Visibility(int visibility) {
        findViewById(R.id.btn_action2).setVisibility(visibility);
    }

    public void setAction3(int resId, int resId2, OnClickListener listener) {
        showAction((TextView) findViewById(R.id.btn_action3), resId, resId2, listener);
    }

    public void setAction3LongClick(OnLongClickListener listener) {
        findViewById(R.id.btn_action3).setOnLongClickListener(listener);
    }

    public void setAction3Visibility(int visibility) {
        findViewById(R.id.btn_action3).setVisibility(visibility);
    }

    private void showAction(TextView action, int resId, int resId2, OnClickListener listener) {
        // An icon wins over a text. With both ids set, the text is cleared, the drawable is placed
        // at the right, and the string becomes only the content description read by accessibility
        // services.
        if (resId2 > 0) {
            action.setText("");
            action.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(resId2), null);
            if (resId > 0) {
                action.setContentDescription(getResources().getText(resId));
            }
        } else if (resId > 0) {
            action.setText(resId);
        }
        // The listener and visibility are applied whatever the ids are; with both ids 0 the slot
        // shows with whatever content it already had.
        action.setOnClickListener(listener);
        action.setVisibility(View.VISIBLE);
    }
}
