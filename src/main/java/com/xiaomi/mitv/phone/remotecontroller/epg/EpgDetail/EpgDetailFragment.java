/*
 * The base of the programme detail pages hosted by EPGDetailActivityV53. onCreateView hands off to
 * createView, and onResume calls refresh, so each page redraws from the activity's current
 * programme every time it comes back into view.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of the programme detail; refresh shows the activity's current programme again.
 */
public abstract class EpgDetailFragment extends Fragment {

    protected abstract View createView();

    public abstract void refresh();

    protected EPGDetailActivityV53 detail() {
        // The cast holds only when the host is EPGDetailActivityV53. This returns null while the
        // fragment is detached.
        return (EPGDetailActivityV53) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }
}
