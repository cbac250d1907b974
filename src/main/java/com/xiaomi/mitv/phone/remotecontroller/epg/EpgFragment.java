package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.activity.BackHandlingFragment;

import valdezo.valdezo.R;

/**
 * The TV guide tab. active tells whether the guide is in its active (search/scroll) state; the
 * home resets it when the tab is shown again.
 */
public class EpgFragment extends BackHandlingFragment {
    private boolean active;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setGravity(Gravity.CENTER);
        view.setText(R.string.shell_tab_epg);
        return view;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
