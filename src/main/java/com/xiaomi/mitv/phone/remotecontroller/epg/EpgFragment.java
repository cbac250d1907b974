/*
 * The guide tab's fragment. It only inflates the guide home layout and keeps an active flag that
 * other code reads through isActive and changes through setActive. The flag lives in this
 * fragment, not in the layout, so it lasts as long as the fragment instance does.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.mitv.phone.remotecontroller.common.activity.BackHandlingFragment;

import valdezo.valdezo.R;

/**
 * The TV guide tab, hosting the guide home (EPGHomePageV52). active tells whether the guide is in
 * its active (search/scroll) state; the home resets it when the tab is shown again.
 */
public class EpgFragment extends BackHandlingFragment {
    /**
     * Starts false, and only setActive changes it.
     */
    private boolean active;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The guide home: it loads the guide of the box's lineup once inflated.
        return inflater.inflate(R.layout.epg_home_v52, container, false);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
