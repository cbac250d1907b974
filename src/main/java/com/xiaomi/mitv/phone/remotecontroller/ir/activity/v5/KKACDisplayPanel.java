/*
 * Reads the AC state from the Kookong manager and writes it into the inflated child views, mapping
 * numeric states to string resources through the MODES, SPEEDS and DIRECTIONS tables. acManager
 * must be set before updateAcState is called. Groups are hidden with INVISIBLE, so the layout
 * keeps its space.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hzy.tvmao.KKACManagerV2;

import valdezo.valdezo.R;

/**
 * The AC display of the v5 panel: mode, temperature, wind speed and direction, sleep and timer,
 * read from the Kookong state; windDirection counts the fixed-direction presses (down, middle,
 * up). Off shows the mode alone.
 */
public class KKACDisplayPanel extends RelativeLayout {
    private static final int[] MODES = {R.string.ac_mode_cold, R.string.ac_mode_hot, R.string.ac_mode_auto,
            R.string.ac_mode_fan, R.string.ac_mode_dry};
    private static final int[] SPEEDS = {R.string.wind_speed_auto, R.string.wind_speed_low,
            R.string.wind_speed_medium, R.string.wind_speed_high};
    private static final int[] DIRECTIONS = {R.string.wind_direct_down, R.string.wind_direct_middle,
            R.string.wind_direct_up};
    KKACManagerV2 acManager;
    /**
     * Grows with each press; only its remainder by 3 is used, so 4 presses give 1, the middle
     * direction.
     */
    int windDirection;

    public KKACDisplayPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The custom font is loaded from assets once the children exist, since findViewById needs
        // them.
        text(R.id.ac_state_degree).setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                "fonts/clock17-Regular.ttf"));
    }

    private TextView text(int id) {
        return (TextView) findViewById(id);
    }

    private void show(int id, boolean shown) {
        findViewById(id).setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }

    public void updateAcState() {
        // A power state of 1 counts as off; any other value counts as on.
        boolean on = acManager.getPowerState() != 1;
        // The mode and wind-speed values index the tables directly, so they must lie in 0–4 and
        // 0–3, or the lookup throws.
        text(R.id.ac_state_model).setText(MODES[acManager.getCurModelType()]);
        text(R.id.ac_state_degree).setText(String.valueOf(acManager.getCurTemp()));
        text(R.id.ac_state_wind_speed).setText(SPEEDS[acManager.getCurWindSpeed()]);
        // An up-down direction of 0 shows the automatic text, whatever windDirection holds.
        text(R.id.ac_state_put_wind).setText(acManager.getCurUDDirect() == 0 ? R.string.wind_direct_automatic
                : DIRECTIONS[getwindDirection()]);
        show(R.id.ac_degree_view, on && acManager.isTempCanControl());
        show(R.id.ac_wind_speed_group, on);
        show(R.id.ac_wind_direct_group, on);
        // The sleep group needs power on and a non-zero state for expand key 22.
        show(R.id.ac_sleep_group, on && acManager.getExpandKeyState(22) != 0);
        // Unlike the other groups, the timer group ignores the power state.
        show(R.id.ac_timer_group, acManager.isHsBeenSet());
    }

    public int getwindDirection() {
        // The remainder keeps the index in 0–2 while windDirection is non-negative.
        return windDirection % 3;
    }
}
